/*
 * One row of the List table, describing a single recorded table.
 */
package DataBase;

public class DbList {
	public int _id;
	public String tablename;
	public String begintime;
	public String info;
}
