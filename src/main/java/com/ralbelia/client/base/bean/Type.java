/*
 * Adds only tid and its getter to the inherited category fields.
 */
package com.ralbelia.client.base.bean;

import com.ralbelia.client.mall.bean.MallType;

/**
 * 厨房菜品分类: 与商城二级分类相同 (名称、菜品、所占行数), 另有分类id
 */
public class Type extends MallType.Type1Entity.Type2Entity {
    private String tid;

    public String getTid() {
        return tid;
    }
}
