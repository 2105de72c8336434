/*
 * Builds a SQLite CREATE TABLE statement by reflection. The table takes the runtime subclass's
 * simple name, and each field declared directly in that subclass becomes one column, with the
 * columns joined by commas.
 */
package br.gov.sp.der.mobile.dao;

import android.util.Log;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Classe base de modelo que possibilita a criação de um SQL Generico de
 * acordo com a estrutura da classe
 */
public abstract class BaseORM implements Serializable {

	private String getType() {
		return this.getClass().getSimpleName();
	}

	private Field[] getFields() {
		return this.getClass().getDeclaredFields();
	}

	/**
	 * For Properties this yields roughly 'CREATE TABLE Properties (id INTEGER PRIMARY KEY,
	 * openTimes INTEGER)' with extra spaces; column order follows the reflection array.
	 */
	protected String getCreateSQL() {

		Log.v("BASEORM", "getCreateSQL()");

		StringBuilder sql = new StringBuilder();
		sql.append(" CREATE TABLE ");

		sql.append(this.getType() + " ");

		sql.append(" (");

		for (int i = 0; i < this.getFields().length; i++) {

			Field field = this.getFields()[i];

			boolean isLastField = (i == this.getFields().length - 1);

			Log.v("BASEORM", "FIELD NAME: " + field.getName() + " FIELD TYPE: " + field.getType().getSimpleName());

			sql.append(this.transformFieldToColumCreate(field));
			if (!isLastField) {
				sql.append(" , ");
			}

		}

		sql.append(")");

		return sql.toString();
	}

	/**
	 * An Integer field named id, in any letter case, becomes the primary key, and String becomes
	 * TEXT. Any other type becomes its uppercased simple name, so Integer gives INTEGER and long
	 * gives LONG.
	 */
	private String transformFieldToColumCreate(Field field) {
		StringBuilder builder = new StringBuilder();
		builder.append(" ");
		builder.append(field.getName() + " ");
		if (field.getType().equals(Integer.class) && field.getName().equalsIgnoreCase("id")) {
			builder.append(" INTEGER " + " PRIMARY KEY ");
		} else if (field.getType().equals(String.class)) {
			builder.append(" TEXT ");
		} else {
			builder.append(field.getType().getSimpleName().toUpperCase());
		}

		return builder.toString();
	}
}
