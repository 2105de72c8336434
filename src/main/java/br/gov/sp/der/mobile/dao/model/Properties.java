/*
 * Data holder for the Properties table; the inherited getCreateSQL turns its two Integer fields
 * into an INTEGER PRIMARY KEY id column and an INTEGER openTimes column.
 */
package br.gov.sp.der.mobile.dao.model;

import br.gov.sp.der.mobile.dao.BaseORM;

public class Properties extends BaseORM {

    private Integer id;
    private Integer openTimes;

    public Properties() {
    }

    public Properties(int id, Integer openTimes) {
        super();
        this.id = id;
        this.openTimes = openTimes;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getOpenTimes() {
        return openTimes;
    }

    public void setOpenTimes(Integer openTimes) {
        this.openTimes = openTimes;
    }
}
