/*
 * Response type carrying a list of region entries; each Bean holds region strings plus an
 * isChecked flag that starts false until set.
 */
package com.valtalio.terminal.model;

import com.valtalio.terminal.net.ResInfo;

import java.util.List;

public class AreaInfo extends ResInfo {

    public List<Bean> list;

    public static class Bean {
        public String region_char;
        public String region_end;
        public String region_id;
        public String region_name;
        public boolean isChecked;
    }
}
