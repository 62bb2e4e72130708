/*
 * Static values shared across the app; supportEmails is the recipient list that sendFeedbackEmail
 * puts in the mail intent.
 */
package com.quaretix.selfiecamera.app.util;

public class Constants {

    public static final String[] supportEmails = new String[]{"feedback@app.example"};

    public static String feedbackText;

    public static int shownCount = 0;

    public static int sessionCount = 0;

    public static String processIdKey = "process_id";
}
