package com.drarevan.merchantcitycar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarevan.merchantcitycar.model.UserEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void storedUserIsKeptAcrossInitsAndDeletedToAnEmptyOne() {
        UserEntity none = SharedPreUtil.getInstance().getUser();   // the Application set it up
        assertEquals("", none.getState());
        UserEntity user = new UserEntity();
        user.setKind("0");
        user.setMerchantId("1001");
        user.setShopId("2001");
        user.setState("3");
        user.setUserphone("13800138000");
        SharedPreUtil.getInstance().putUser(user);

        SharedPreUtil.initSharedPreference(RuntimeEnvironment.getApplication());   // as each screen does
        UserEntity back = SharedPreUtil.getInstance().getUser();
        assertEquals("2001", back.getShopId());
        assertEquals("1001", back.getMerchantId());
        assertEquals("3", back.getState());

        SharedPreUtil.getInstance().DeleteUser();
        assertEquals("", SharedPreUtil.getInstance().getUser().getShopId());
    }

    @Test
    public void validatorRules() {
        assertTrue(Validator.isMobile("13800138000"));
        assertFalse(Validator.isMobile("12800138000"));
        assertFalse(Validator.isMobile("1380013800"));
        assertTrue(Validator.isIDCard("11010819850312451X"));
        assertTrue(Validator.isIDCard("110108850312451"));
        assertFalse(Validator.isIDCard("1101081985031245"));
        assertFalse(Validator.isIDCard("11010819850312451Y"));
    }
}
