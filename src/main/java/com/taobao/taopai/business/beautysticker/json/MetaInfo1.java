package com.taobao.taopai.business.beautysticker.json;

import java.io.Serializable;

/**
 * The "meta" block of a sprite sheet.
 */
public class MetaInfo1 implements Serializable {
}
