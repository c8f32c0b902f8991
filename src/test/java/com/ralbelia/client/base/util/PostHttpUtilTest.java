package com.ralbelia.client.base.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PostHttpUtilTest {

    @Test
    public void requestPartsCarryConfigAndSession() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Map<String, String> config = new HashMap<>();
        config.put("appid", "hclz");
        config.put("version", "1.0");
        SharedPreferencesUtil.save(ctx, "mid", "a b&c");
        SharedPreferencesUtil.save(ctx, "sessionid", "s=1");

        assertEquals("appid=hclz&version=1.0", PostHttpUtil.getBasicUrl(ctx, config, false));
        assertEquals("appid=hclz&version=1.0&mid=a+b%26c&sessionid=s%3D1", PostHttpUtil.getBasicUrl(ctx, config, true));

        HashMap<String, Object> params = new HashMap<>();
        PostHttpUtil.prepareParams(params, PostHttpUtil.prepareContents(config, ctx).toString());
        assertEquals(1, params.size());
        assertEquals("{\"appid\":\"hclz\",\"version\":\"1.0\"}", params.get("content"));
    }
}
