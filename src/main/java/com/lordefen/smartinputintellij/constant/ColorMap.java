/*
 * Maps colour names to their red, green and blue values, each written as a "R,G,B" string of three
 * numbers from 0 to 255, joined by commas with no spaces.
 */
package com.lordefen.smartinputintellij.constant;

import java.util.HashMap;
import java.util.Map;

public class ColorMap {
    /**
     * Double-brace initialisation builds an anonymous HashMap subclass; the map stays public and
     * mutable, so any caller can add or replace entries.
     */
    public static final Map<String, String> colorRgbMap = new HashMap<String, String>() {{
        this.put("灰色", "187,187,187");
        this.put("暗灰色", "128,128,128");
        this.put("红色", "255,0,0");
        this.put("猩红", "220,20,60");
        this.put("粉红", "255,182,193");
        this.put("蓝色", "0,0,255");
        this.put("道奇蓝", "30,144,255");
        this.put("深天蓝", "0,191,255");
        this.put("绿色", "0,255,0");
        this.put("春绿", "60,179,113");
        this.put("淡绿色", "144,238,144");
        this.put("黄色", "255,255,0");
        this.put("金色", "255,215,0");
        this.put("橙色", "255,165,0");
        this.put("黑色", "0,0,0");
        this.put("白色", "255,255,255");
    }};

}
