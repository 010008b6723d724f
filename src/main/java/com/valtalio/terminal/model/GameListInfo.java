/*
 * Response type with a public list of Beans, each a branchID and branchName pair.
 */
package com.valtalio.terminal.model;

import com.valtalio.terminal.net.ResInfo;

import java.util.List;

public class GameListInfo extends ResInfo{
    public List<Bean> list ;
    public static class Bean {
        public String branchID;
        public String branchName;
    }
}
