/*
 * Plain holder for one order row with seven string fields. They are filled either all at once by
 * the full constructor, or one by one through setters after the empty constructor. Nothing is
 * parsed or checked, so amounts, dates and statuses keep whatever text the caller supplied, and
 * any field left unset reads back as null.
 */
package com.dorsatix.chettinad_thari.pojo;

public class All_Orders_Pojo {

    String order_id;
    String order_date;
    String total_amt;
    String confirmation_status;

    /**
     * Every parameter is a String, so argument order matters: swapping two, such as the two status
     * values, still compiles and stores each under the wrong field.
     */
    public All_Orders_Pojo(String order_id, String order_date, String total_amt, String confirmation_status, String dispatch_status, String move_delivery, String invoice_path) {
        this.order_id = order_id;
        this.order_date = order_date;
        this.total_amt = total_amt;
        this.confirmation_status = confirmation_status;
        this.dispatch_status = dispatch_status;
        this.move_delivery = move_delivery;
        this.invoice_path = invoice_path;
    }

    /**
     * These three fields are declared after the constructor but are ordinary instance fields,
     * assigned by it just like the first four.
     */
    String dispatch_status;
    String move_delivery;
    String invoice_path;

    public All_Orders_Pojo() {
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    /**
     * Returns the total as stored text; callers that need a number must parse it themselves.
     */
    public String getTotal_amt() {
        return total_amt;
    }

    public void setTotal_amt(String total_amt) {
        this.total_amt = total_amt;
    }

    public String getConfirmation_status() {
        return confirmation_status;
    }

    public void setConfirmation_status(String confirmation_status) {
        this.confirmation_status = confirmation_status;
    }

    public String getDispatch_status() {
        return dispatch_status;
    }

    public void setDispatch_status(String dispatch_status) {
        this.dispatch_status = dispatch_status;
    }

    public String getMove_delivery() {
        return move_delivery;
    }

    public void setMove_delivery(String move_delivery) {
        this.move_delivery = move_delivery;
    }

    public String getInvoice_path() {
        return invoice_path;
    }

    public void setInvoice_path(String invoice_path) {
        this.invoice_path = invoice_path;
    }

}
