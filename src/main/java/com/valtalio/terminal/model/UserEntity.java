/*
 * Plain account record shared by UserInfo.data and UserCenterInfo.Item.userInfo, holding identity,
 * session, money, level and commission fields. Money amounts are floats, while level, expNext and
 * awardRatio are ints.
 */
package com.valtalio.terminal.model;

public class UserEntity {
    public int userid;
    public String username;
    public String phone;
    public String sessid;
    public float balance;//余额
    public float amount;//总充值
    public int level;//等级
    /**
     * expValue is a float but expNext an int, so comparing them promotes expNext to float.
     */
    public float expValue;//当前经验值
    public int expNext;//升级所需经验值
    /**
     * An int, so a fractional ratio cannot be held here.
     */
    public int awardRatio;//佣金比例
    public float award;//佣金余额
    public float awardCurr;//当前佣金
    public float awardTotal;//累计佣金
    public String identity;//身份
    public String mCode;//通用推广码
    public String rCode;// 用户识别码(返佣码)
    public String accountAli;// 阿里账户
    /**
     * Prints every field, under the label Item rather than the class name.
     */
    @Override
    public String toString() {
        return "Item{" +
                "userid=" + userid +
                ", username='" + username + '\'' +
                ", phone='" + phone + '\'' +
                ", sessid='" + sessid + '\'' +
                ", balance=" + balance +
                ", amount=" + amount +
                ", level=" + level +
                ", expValue=" + expValue +
                ", expNext=" + expNext +
                ", awardRatio=" + awardRatio +
                ", award=" + award +
                ", awardCurr='" + awardCurr + '\'' +
                ", awardTotal='" + awardTotal + '\'' +
                ", identity='" + identity + '\'' +
                ", mCode='" + mCode + '\'' +
                ", rCode='" + rCode + '\'' +
                ", accountAli='" + accountAli + '\'' +
                '}';
    }
}
