/*
 * Supplies the fixed values GenericApplication asks for: numeric application and platform IDs, the
 * push sender ID, and the login and logout URLs.
 */
package com.renvibex.humanatic;

import com.renvibex.common.GenericApplication;

public class HumanaticApp extends GenericApplication {

    @Override
    public int get_application_id(){
        return 3;
    }

    @Override
    public int get_platform_id(){
        return 1;
    }

    @Override
    public String get_push_notification_sender_id(){
        return "YOUR_PUSH_SENDER_ID";
    }

    @Override
    public String get_base_login_url(){
        return "https://app.example/app/login/auto_authenticate.cfc";
    }

    /**
     * Logout returns the same URL as login.
     */
    @Override
    public String get_base_logout_url(){
        return "https://app.example/app/login/auto_authenticate.cfc";
    }
}
