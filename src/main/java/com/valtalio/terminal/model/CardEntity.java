/*
 * Read-only holder for a card's serialno, cardname and cardpsd; with no setters, the fields can
 * only be assigned from within this package. toString prints all three.
 */
package com.valtalio.terminal.model;

public class CardEntity {
    String serialno;
    String cardname;
    String cardpsd;

    public String getSerialno() {
        return serialno;
    }

    public String getCardname() {
        return cardname;
    }

    public String getCardpsd() {
        return cardpsd;
    }

    @Override
    public String toString() {
        return "CardEntity{" +
                "serialno='" + serialno + '\'' +
                ", cardname='" + cardname + '\'' +
                ", cardpsd='" + cardpsd + '\'' +
                '}';
    }
}
