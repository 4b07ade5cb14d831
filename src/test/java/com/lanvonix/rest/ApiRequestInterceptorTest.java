package com.lanvonix.rest;

import com.lanvonix.AppTest;
import com.lanvonix.rest.helpers.EditProfileApiHelper;
import com.lanvonix.rest.pojos.EditProfileApiRequestPojo;

import org.junit.Test;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;

/** ApiRequestInterceptor: form requests get the common fields appended, editProfile's multipart body passes as sent. */
public class ApiRequestInterceptorTest extends AppTest {

    @Test
    public void formRequestsGetCommonFieldsWhileEditProfilePassesUntouched() throws Exception {
        String jwt = logIn().getJwt();
        retrofit2.Response<?> form = api().albumDetails(3).execute();
        assertEquals("id=3&platform_id=2&bitrate=128&jwt=" + jwt,
                ApiRequestInterceptor.bodyToString(form.raw().request().body()));

        List<Object> events = watchBus();
        MediaType text = MediaType.parse("text/plain");
        EditProfileApiHelper.request(app(), new EditProfileApiHelper.EditProfileApiRequestEvent(null, null,
                new EditProfileApiRequestPojo.Builder().firstName(RequestBody.create(text, "Ionel"))
                        .lastName(RequestBody.create(text, "Popescu")).build()));
        // The server reads the multipart fields only if the body reached it as sent.
        assertEquals("Ionel", awaitEvent(events, EditProfileApiHelper.EditProfileApiResponseEvent.class)
                .getObject().getUser().getFirstName());
    }
}
