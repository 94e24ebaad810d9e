/*
 * Carries one notification as eight strings fixed at construction; getters expose the id, message,
 * user id, image and timestamp.
 */
package com.dorsatix.chettinad_thari.pojo;

/**
 * One notification of the user, all values kept as plain strings.
 */
public class Noti_List_Pojo {

    String id;
    String notification_type;
    String notification_message;
    String user_id;
    String image;
    String promotional;
    String reader;
    /**
     * The timestamp stays a raw string; ordering notifications by it as text is only right if
     * every value has the same fixed-width format.
     */
    String timestamp;

    public Noti_List_Pojo(String id, String notification_type, String notification_message, String user_id, String image, String promotional, String reader, String timestamp) {
        this.id = id;
        this.notification_type = notification_type;
        this.notification_message = notification_message;
        this.user_id = user_id;
        this.image = image;
        this.promotional = promotional;
        this.reader = reader;
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public String getNotification_message() {
        return notification_message;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getImage() {
        return image;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
