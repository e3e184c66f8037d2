package com.velnovo.bazili.model;

import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UserTest {

    @Test
    public void subscriptionOperatorAndNameRules() {
        // Subscriptions as the stand-in lists them; only "Subscribe" is active, only the carrier's plan is daily.
        assertFalse(user("{}").isSubscribed());
        User ended = user("{\"subscription\":[{\"state\":\"Unsubscribe\",\"planProviderCode\":\"bazili-daily-Mci\"}]}");
        assertFalse(ended.isSubscribed());
        assertFalse(ended.isDailySubscribed());
        User monthly = user("{\"subscription\":[{\"state\":\"Subscribe\",\"planProviderCode\":\"bazili-monthly\"}]}");
        assertTrue(monthly.isSubscribed());
        assertFalse(monthly.isDailySubscribed());
        User daily = user("{\"subscription\":[{\"state\":\"Unsubscribe\",\"planProviderCode\":\"bazili-monthly\"},{\"state\":\"Subscribe\",\"planProviderCode\":\"bazili-daily-Mci\"}]}");
        assertTrue(daily.isSubscribed());
        assertTrue(daily.isDailySubscribed());

        // The operator check takes the local and international forms alike.
        assertTrue(User.isMtn("09351234567"));
        assertTrue(User.isMtn("989351234567"));
        assertFalse(User.isMtn("09121234567"));
        assertFalse(User.isMtn("989121234567"));
        assertTrue(user("{\"phoneNumber\":\"989371234567\"}").isMtn());

        // The name leaves out missing parts and never reads "null".
        assertEquals("Sara Ahmadi", user("{\"firstName\":\"Sara\",\"lastName\":\"Ahmadi\",\"nickName\":\"sara90\"}").getName());
        assertEquals("Sara", user("{\"firstName\":\"Sara\"}").getName());
        assertEquals("Ahmadi", user("{\"lastName\":\"Ahmadi\"}").getName());
        assertEquals("sara90", user("{\"nickName\":\"sara90\"}").getName());
        assertEquals("", user("{}").getName());
    }

    private static User user(String json) {
        return new Gson().fromJson(json, User.class);
    }
}
