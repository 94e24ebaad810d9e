/*
 * Shows one product's details in a full-screen dialog with no title bar. onCreateDialog shapes the
 * window. onCreateView then reads six strings from the fragment's arguments, writes them into the
 * layout's text views, and makes the close icon dismiss the dialog.
 */
package com.dorsatix.chettinad_thari;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.UtilHelper;

public class Product_FragmentDialog extends DialogFragment {

    TextView prd_nme,prd_sub_cat,prd_sub_sub_cat,prd_cat,prd_desc,prd_price,prd_name;
    ImageView close_img;
    Context context;
    UtilHelper utilHelper=new UtilHelper();
    /**
     * Each value is replaced in onCreateView by Bundle.getString, which gives null for a key that
     * is absent.
     */
    String name = "",category = "",Sub_category= "",Sub_sub_category = "",description = "",price = "";

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflter, ViewGroup container, Bundle savedInstanceState) {
        View v = inflter.inflate(R.layout.fragment_dialog, container);
        context=getActivity().getApplication();
        prd_nme=(TextView)v.findViewById(R.id.bns_prd_name);
        prd_name=(TextView)v.findViewById(R.id.bns_prd_model_num);
        prd_cat=(TextView)v.findViewById(R.id.bns_prd_cat);
        prd_sub_cat=(TextView)v.findViewById(R.id.bns_prd_sub_cat);
        prd_sub_sub_cat=(TextView)v.findViewById(R.id.bns_prd_sub_sub_cat);
        prd_desc=(TextView)v.findViewById(R.id.bns_prd_description);
        prd_price=(TextView)v.findViewById(R.id.bns_prd_price);

        close_img=(ImageView)v.findViewById(R.id.bns_close_img);

        // getArguments() must not be null, so whoever shows this dialog has to pass a bundle with
        // these exact keys, including the spelling "prd_descrption".
        name=getArguments().getString("prd_name");
        category=getArguments().getString("prd_category");
        Sub_category=getArguments().getString("prd_sub_cat");
        Sub_sub_category=getArguments().getString("prd_sub_sub_cat");
        description=getArguments().getString("prd_descrption");
        price=getArguments().getString("prd_price");
        try {
            // The heading view shows the sub-sub-category, the same value as prd_sub_sub_cat. The
            // view under the model-number id gets the name.
            prd_nme.setText(Sub_sub_category);
            prd_name.setText(name);
            prd_cat.setText(category);
            prd_sub_cat.setText(Sub_category);
            prd_sub_sub_cat.setText(Sub_sub_category);
            // The description is parsed as HTML, so any tags in it become styled text rather than
            // showing literally.
            prd_desc.setText(Html.fromHtml(description));
            // For example, price "120" shows as Global.Cur_Type, a space, then "120".
            prd_price.setText(Global.Cur_Type+" "+price);

        }catch (Exception e){
            // If filling a view fails, the error is only logged, and the dialog still opens with
            // whatever views were already set.
            e.printStackTrace();
        }



        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getDialog().dismiss();

            }
        });


        return v;
    }
}
