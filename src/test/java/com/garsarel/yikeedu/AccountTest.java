package com.garsarel.yikeedu;

import static org.junit.Assert.assertEquals;

import com.garsarel.yikeedu.bean.Users;

import org.junit.Test;

public class AccountTest extends AppTest {
    @Test
    public void loginStoresUser() throws Exception {
        Users u = login("student1", "123456");
        assertEquals("student1", u.getLoginNum());
        assertEquals("student", u.getUserType());
    }
}
