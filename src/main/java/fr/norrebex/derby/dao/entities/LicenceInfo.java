/*
 * Carries one reply from the licence server as a plain mutable bean: licence state flags, the
 * licence type with its display label, usage-period and date values, remote database host and
 * port, and an error message. Setters store exactly what they receive and getters hand it back. No
 * value is checked or converted, and nothing is defaulted beyond Java's zero, false and null.
 */
package fr.norrebex.derby.dao.entities;

import java.util.Date;

/**
 * The licence server's answer for this station (not stored). Callers spell some accessors
 * differently (setErreurMsg/getErrorMsg, setTypedisplay/getTypeDisplay,
 * setDailyDate/getDaily_date); both spellings work on the same field.
 */
public class LicenceInfo {

    private boolean active;
    private boolean blocked;
    private String type;
    private String typeDisplay;
    /**
     * Primitive int, so a reply that never sets it reads as 0.
     */
    private int temporary_use_period;
    /**
     * The Date passed to setDailyDate is kept as is, and getDaily_date returns that same object,
     * so changing it later changes this bean too.
     */
    private Date daily_date;
    private String ipMysql;
    private String port_mysql;
    private String errorMsg;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeDisplay() {
        return typeDisplay;
    }

    public void setTypedisplay(String typeDisplay) {
        this.typeDisplay = typeDisplay;
    }

    public int getTemporary_use_period() {
        return temporary_use_period;
    }

    public void setTemporary_use_period(int temporary_use_period) {
        this.temporary_use_period = temporary_use_period;
    }

    public Date getDaily_date() {
        return daily_date;
    }

    public void setDailyDate(Date daily_date) {
        this.daily_date = daily_date;
    }

    public String getIpMysql() {
        return ipMysql;
    }

    public void setIpMysql(String ipMysql) {
        this.ipMysql = ipMysql;
    }

    public String getPort_mysql() {
        return port_mysql;
    }

    public void setPort_mysql(String port_mysql) {
        this.port_mysql = port_mysql;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErreurMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
