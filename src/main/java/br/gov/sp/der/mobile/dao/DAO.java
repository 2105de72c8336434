package br.gov.sp.der.mobile.dao;

import android.content.Context;

import java.util.List;

/**
 * Base para o Data Access Objectc, essencial para recuperar, remover, atualizar
 * e criar um nova instancia de uma classe.
 */
public abstract class DAO<T extends BaseORM> {

    protected DBHandler handler;

    public DAO(DBHandler handler) {

        this.handler = handler;
    }

    /**
     * Builds its own DBHandler from the context. The other constructor lets several DAOs share one
     * handler.
     */
    public DAO(Context context) {
        this.handler = new DBHandler(context);
    }


    public abstract T findById(int id);

    public abstract void add(T obj);

    public abstract void delete(int id);

    public abstract void update(T obj);

    public abstract List<T> getAll();
}
