package com.mirivan.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest extends SdkTestBase {

    @Test
    public void loginWithRegisteredAccount() {
        String id = server.addAccount("player01", "secret01");
        LoginListener listener = login("player01", "secret01");
        assertNotNull(listener.result);
        assertEquals(0, listener.result.getCode());
        assertEquals(id, listener.result.getUserId());
        assertTrue(MiriVanGameApi.getInstance().IsLogin());
    }
}
