package br.com.jalvonex.itallianhairtech.database.dao;

/**
 * Has no members and runs no queries.
 */
public class DataListDao {
}
