/*
 * Stores and reads customers, customer groups and the links between them in a local SQLite
 * database, and reads the corps that have customers. Every public method gets a handle from
 * getDatabase(), runs one statement or query, and calls closeDatabase() before returning, so no
 * method keeps the database open between calls. Writes build ContentValues keyed by the enum
 * constant names, which serve as the table and column names. Reads turn each cursor row into a
 * Customer, CustomerGroup or Corp. The cascading deletes call other methods of this class in
 * sequence, and each of those opens and closes the database on its own.
 */
package com.minevex.qiwei.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.customer.Customer;
import com.minevex.qiwei.database.customer.CustomerGroup;
import com.minevex.qiwei.database.customer.CustomerGroupRelation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The database handle and its open/close cycle come from AccessObject. Each method here pairs one
 * getDatabase() with one closeDatabase() on every path, including when a query returns no cursor.
 */
public class CustomerAO extends AccessObject {

	/**
	 * The connection is passed straight to AccessObject, which supplies the handle used by every
	 * method below.
	 */
	public CustomerAO(ResetableDatabaseConnection connection) {
		super(connection);
	}

	/**
	 * toString() turns each constant into an SQL table name verbatim, so renaming a constant
	 * changes which table the code touches.
	 */
	public enum Table {
		customer, customerGroup, customerGroupRelation;
	}

	/**
	 * Each constant's name is a column name in the customer table. The order here does not set the
	 * positions read from cursors; those come from the explicit select lists below.
	 */
	public enum CustomerColumn {
		customerId, customerName, state, gender, gravatar, spell, phone, corpId, signature, status, customerType, additional, mobile, score, remark
	}

	/**
	 * Column names of the customerGroup table. They are used both as ContentValues keys and in
	 * where clauses built by string concatenation.
	 */
	public enum CustomerGroupColumn {
		customerGroupId, customerGroupName, corpId, spell
	}

	/**
	 * The relation table holds only the pair of ids, so one customer can be linked to many groups
	 * and one group to many customers.
	 */
	public enum CustomerGroupRelationColumn {
		customerGroupId, customerId
	}

	/**
	 * Writes all fifteen customer columns with replace. If the row conflicts with a stored row
	 * under the table's unique constraints, the stored row is deleted and this one is inserted.
	 * The return value is the new row id, or -1 if the statement failed.
	 */
	public long saveCustomer(Customer customer) {
		ContentValues cv = new ContentValues();
		long id;
		SQLiteDatabase db = getDatabase();
		cv.put(CustomerColumn.customerId.toString(), customer.getCustomerId());
		cv.put(CustomerColumn.customerName.toString(), customer.getCustomerName());
		cv.put(CustomerColumn.state.toString(), customer.getState());
		cv.put(CustomerColumn.gender.toString(), customer.getGender());
		cv.put(CustomerColumn.gravatar.toString(), customer.getGravatar());
		cv.put(CustomerColumn.spell.toString(), customer.getSpell());
		cv.put(CustomerColumn.phone.toString(), customer.getPhone());
		cv.put(CustomerColumn.corpId.toString(), customer.getCorpId());
		cv.put(CustomerColumn.signature.toString(), customer.getSignature());
		cv.put(CustomerColumn.status.toString(), customer.getStatus());
		cv.put(CustomerColumn.additional.toString(), customer.getAdditionalInfo());
		cv.put(CustomerColumn.customerType.toString(), customer.getType());
		cv.put(CustomerColumn.score.toString(), customer.getScore());
		cv.put(CustomerColumn.mobile.toString(), customer.getMobile());
		cv.put(CustomerColumn.remark.toString(), customer.getRemark());

		id = db.replace(Table.customer.toString(), null, cv);
		closeDatabase();
		return id;
	}

	/**
	 * Uses the same replace behaviour as saveCustomer for the four group columns. It returns the
	 * row id, or -1 on failure.
	 */
	public long saveCustomerGroup(CustomerGroup customerGroup) {
		ContentValues cv = new ContentValues();
		long id;
		SQLiteDatabase db = getDatabase();
		cv.put(CustomerGroupColumn.customerGroupId.toString(), customerGroup.getCustomerGroupId());
		cv.put(CustomerGroupColumn.customerGroupName.toString(), customerGroup.getCustomerGroupName());
		cv.put(CustomerGroupColumn.spell.toString(), customerGroup.getSpell());
		cv.put(CustomerGroupColumn.corpId.toString(), customerGroup.getCorpId());
		id = db.replace(Table.customerGroup.toString(), null, cv);
		closeDatabase();
		return id;
	}

	/**
	 * Stores one customer-to-group link. Because it uses replace, a pair that collides with a
	 * stored row under a unique constraint overwrites that row instead of failing.
	 */
	public long saveCustomerGroupRelation(CustomerGroupRelation customerGroupRelation) {
		ContentValues cv = new ContentValues();
		long id;
		SQLiteDatabase db = getDatabase();
		cv.put(CustomerGroupRelationColumn.customerId.toString(), customerGroupRelation.getCustomerId());
		cv.put(CustomerGroupRelationColumn.customerGroupId.toString(), customerGroupRelation.getCustomerGroupId());
		id = db.replace(Table.customerGroupRelation.toString(), null, cv);
		closeDatabase();
		return id;
	}

	/**
	 * Clears the whole customerGroup table, since a null where clause deletes every row. Relation
	 * rows that point at those groups are left in place.
	 */
	public void deleteAllCustomergroups() {
		SQLiteDatabase db = getDatabase();
		db.delete(Table.customerGroup.toString(), null, null);
		closeDatabase();
	}

	/**
	 * Clears the whole customer table for every corp. Group links that point at those customers
	 * are not touched.
	 */
	public void deleteAllCustomess() {
		SQLiteDatabase db = getDatabase();
		db.delete(Table.customer.toString(), null, null);
		closeDatabase();
	}

	/**
	 * Clears every customer-to-group link. The customers and groups themselves stay.
	 */
	public void deleteAllCustomergroupRelations() {
		SQLiteDatabase db = getDatabase();
		db.delete(Table.customerGroupRelation.toString(), null, null);
		closeDatabase();
	}

	/**
	 * Deletes all groups of one corp together with their links to customers.
	 */
	public void deleteCustomerGroupByCorpId(String corpId) {
		// The groups must be read before the customerGroup rows are deleted. The relation rows are
		// found by group id, and those ids come only from this list.
		List<CustomerGroup> customerGroups = getAllCustomerGroupByCorpId(corpId);
		for (CustomerGroup customerGroup : customerGroups) {
			// Each call opens and closes the database itself. For example, a corp with three
			// groups runs three separate relation deletes before the group delete below.
			deleteCustomerGroupRelationByCustomGroupId(customerGroup.getCustomerGroupId());
		}
		SQLiteDatabase db = getDatabase();
		// The enum constant is concatenated into the SQL text through its toString(), giving
		// "corpId = ?" with the corp id bound as the argument.
		db.delete(Table.customerGroup.toString(), CustomerGroupColumn.corpId + " = ?", new String[] { corpId });
		closeDatabase();
	}

	/**
	 * Removes only the corp's customer rows. Group links that point at those customers remain.
	 */
	public void deleteCustomersByCorpId(String corpId) {
		SQLiteDatabase db = getDatabase();
		db.delete(Table.customer.toString(), CustomerColumn.corpId + " = ? ", new String[] { corpId });
		closeDatabase();
	}

	/**
	 * Removes a single link. Both the group id and the customer id must match, so the same
	 * customer's links to other groups are kept.
	 */
	public void deleteCustomerGroupRelation(CustomerGroupRelation customerGroupRelation) {
		SQLiteDatabase db = getDatabase();
		db.delete(Table.customerGroupRelation.toString(), CustomerGroupRelationColumn.customerGroupId + " = ? and "
				+ CustomerGroupRelationColumn.customerId + " = ?", new String[] { customerGroupRelation.getCustomerGroupId(), customerGroupRelation.getCustomerId() });
		closeDatabase();
	}

	/**
	 * Deletes one group first and then its links.
	 */
	public void deleteCustomerGroupByCustomerGroupId(String customerGroupId) {
		SQLiteDatabase db = getDatabase();
		db.delete(Table.customerGroup.toString(), CustomerGroupColumn.customerGroupId + " = ? ", new String[] { customerGroupId });
		// The database is closed here because deleteCustomerGroupRelationByCustomGroupId opens and
		// closes its own handle.
		closeDatabase();
		deleteCustomerGroupRelationByCustomGroupId(customerGroupId);
	}

	/**
	 * Removes every link to the given group, whichever customers they point at.
	 */
	public void deleteCustomerGroupRelationByCustomGroupId(String customGroupId) {
		SQLiteDatabase db = getDatabase();
		db.delete(Table.customerGroupRelation.toString(), CustomerGroupRelationColumn.customerGroupId + " = ? ", new String[] { customGroupId });
		closeDatabase();
	}

	/**
	 * Returns the corp's groups ordered by group id ascending. The list is empty when nothing
	 * matches or when the query fails.
	 */
	public List<CustomerGroup> getAllCustomerGroupByCorpId(String corpId) {
		List<CustomerGroup> customerGroups = new ArrayList<CustomerGroup>();
		SQLiteDatabase db = getDatabase();
		// The projection fixes the positions: 0 corpId, 1 customerGroupId, 2 customerGroupName, 3
		// spell. The reads below depend on that order.
		Cursor cursor = db.query(Table.customerGroup.toString(), new String[] { CustomerGroupColumn.corpId.toString(), CustomerGroupColumn.customerGroupId.toString(),
				CustomerGroupColumn.customerGroupName.toString(), CustomerGroupColumn.spell.toString() }, CustomerGroupColumn.corpId + " = ? ", new String[] { corpId }, null, null,
				CustomerGroupColumn.customerGroupId + " asc");
		if (cursor != null) {
			// Any exception thrown while reading is swallowed, so the list may hold only the rows
			// read before the failure.
			try {
				if (cursor.moveToFirst()) {
					do {
						CustomerGroup customerGroup = new CustomerGroup();
						// The corp id comes from the argument rather than from column 0. The where
						// clause already makes the two equal.
						customerGroup.setCorpId(corpId);
						customerGroup.setCustomerGroupId(cursor.getString(1));
						customerGroup.setCustomerGroupName(cursor.getString(2));
						customerGroup.setSpell(cursor.getString(3));
						customerGroups.add(customerGroup);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				// closeDatabase runs whether or not the loop finished, and the else branch handles
				// a null cursor, so the handle is released on every path.
				closeDatabase();
			}
		} else {
			closeDatabase();
		}

		// The list is returned even after a swallowed exception, so a caller cannot tell a failed
		// read from a corp with no groups.
		return customerGroups;
	}

	/**
	 * Lists the customers linked to one group, with all fifteen fields filled from a single joined
	 * query.
	 */
	public List<Customer> getAllCustomerByGroupId(String customerGroupId) {
		SQLiteDatabase db = getDatabase();
		List<Customer> customers = new ArrayList<Customer>();
		// The second join matches customerGroup on corpId as well as group id, so a link counts
		// only when the customer's corp equals the group's corp. A customer of another corp linked
		// to this group id is not returned. Positions 0 to 14 of this select list are the indexes
		// read below.
		String sql = "select customer.customerId,customer.spell,phone,customer.customerName,signature,gravatar,state,gender,customer.corpId,status,customerType,additional, mobile, score, remark " +
				"from  customer join  customerGroupRelation on customer.customerId =  customerGroupRelation.customerId join " +
				" customerGroup on customer.corpId =  customerGroup.corpId and  customerGroup.customerGroupId =  customerGroupRelation.customerGroupId " +
				"where  customerGroup.customerGroupId = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { customerGroupId });
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						Customer customer = new Customer();
						// Indexes follow the select list: 0 customerId, 1 spell, 2 phone, 3
						// customerName, and so on up to 14 remark. Adding a column means extending
						// the list and shifting every index after it together.
						customer.setCustomerId(cursor.getString(0));
						customer.setSpell(cursor.getString(1));
						customer.setPhone(cursor.getString(2));
						customer.setCustomerName(cursor.getString(3));
						customer.setSignature(cursor.getString(4));
						customer.setGravatar(cursor.getString(5));
						// state, gender, status, customerType and score are read as ints. The
						// other fields are read as strings.
						customer.setState(cursor.getInt(6));
						customer.setGender(cursor.getInt(7));
						customer.setCorpId(cursor.getString(8));
						customer.setStatus(cursor.getInt(9));
						customer.setType(cursor.getInt(10));
						customer.setAdditionalInfo(cursor.getString(11));
						customer.setMobile(cursor.getString(12));
						customer.setScore(cursor.getInt(13));
						customer.setRemark(cursor.getString(14));
						customers.add(customer);

					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				closeDatabase();
			}
		} else {
			closeDatabase();
		}
		return customers;
	}

	/**
	 * Counts the customers that getAllCustomerByGroupId would return, using the same joins and
	 * corp match, without building any objects.
	 */
	public int getCustomerCountByGroupId(String customerGroupId) {
		SQLiteDatabase db = getDatabase();
		int customersCount = 0;
		Cursor cursor = null;
		String sql_Count = "select count(customer.customerId) " +
				"from  customer join  customerGroupRelation on customer.customerId =  customerGroupRelation.customerId join " +
				" customerGroup on customer.corpId =  customerGroup.corpId and  customerGroup.customerGroupId =  customerGroupRelation.customerGroupId " +
				" where  customerGroup.customerGroupId = ?";
		try {

			cursor = db.rawQuery(sql_Count, new String[] { customerGroupId });
			// On a fresh cursor, moveToNext moves to the first row. count() always yields one row,
			// so the result is that count. It stays 0 when the query throws, after the stack trace
			// is printed.
			if (cursor != null && cursor.moveToNext()) {
				customersCount = cursor.getInt(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return customersCount;
	}

	/**
	 * Returns all customers of one corp, unordered and without group filtering. The list is empty
	 * when nothing matches or when an exception is swallowed.
	 */
	public List<Customer> getAllCustomerByCorpId(String corpId) {
		SQLiteDatabase db = getDatabase();
		List<Customer> customers = new ArrayList<Customer>();
		// This select list uses the same fifteen columns in the same order as the group query, so
		// the index-based reads below are identical.
		String sql = "select customer.customerId,customer.spell,phone,customer.customerName,signature,gravatar,state,gender,customer.corpId,status,customerType,additional, mobile, score, remark " +
				"from customer where corpId = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { corpId });
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						Customer customer = new Customer();
						customer.setCustomerId(cursor.getString(0));
						customer.setSpell(cursor.getString(1));
						customer.setPhone(cursor.getString(2));
						customer.setCustomerName(cursor.getString(3));
						customer.setSignature(cursor.getString(4));
						customer.setGravatar(cursor.getString(5));
						customer.setState(cursor.getInt(6));
						customer.setGender(cursor.getInt(7));
						customer.setCorpId(cursor.getString(8));
						customer.setStatus(cursor.getInt(9));
						customer.setType(cursor.getInt(10));
						customer.setAdditionalInfo(cursor.getString(11));
						customer.setMobile(cursor.getString(12));
						customer.setScore(cursor.getInt(13));
						customer.setRemark(cursor.getString(14));
						customers.add(customer);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				closeDatabase();
			}
		} else {
			closeDatabase();
		}
		return customers;
	}

	/**
	 * Returns every customer row carrying this id as a list, and each matching row becomes its own
	 * Customer.
	 */
	public List<Customer> getAllCustomerByCustomerId(String customerId) {
		SQLiteDatabase db = getDatabase();
		List<Customer> customers = new ArrayList<Customer>();
		String sql = "select customer.customerId,customer.spell,phone,customer.customerName,signature,gravatar,state,gender,customer.corpId,status,customerType,additional, mobile, score, remark " +
				"from customer where customerId = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { customerId });
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						Customer customer = new Customer();
						customer.setCustomerId(cursor.getString(0));
						customer.setSpell(cursor.getString(1));
						customer.setPhone(cursor.getString(2));
						customer.setCustomerName(cursor.getString(3));
						customer.setSignature(cursor.getString(4));
						customer.setGravatar(cursor.getString(5));
						customer.setState(cursor.getInt(6));
						customer.setGender(cursor.getInt(7));
						customer.setCorpId(cursor.getString(8));
						customer.setStatus(cursor.getInt(9));
						customer.setType(cursor.getInt(10));
						customer.setAdditionalInfo(cursor.getString(11));
						customer.setMobile(cursor.getString(12));
						customer.setScore(cursor.getInt(13));
						customer.setRemark(cursor.getString(14));
						customers.add(customer);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				closeDatabase();
			}
		} else {
			closeDatabase();
		}
		return customers;
	}

	/**
	 * Lists each corp that has at least one customer row, ordered by join time.
	 */
	public List<Corp> getAllCustomerCorps() {
		List<Corp> corps = new ArrayList<Corp>();
		SQLiteDatabase db = getDatabase();
		// The join yields one row per customer, and distinct collapses them. For example, a corp
		// with five customers comes back once.
		String sql = "select distinct corp.id,corp.name,corp.members,shortName,logoUrl,summary,slogan,roles,groupMaxNumber,jointime,corpPower from corp join customer on corp.id = customer.corpId " +
				"order by joinTime";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						Corp corp = new Corp();
						// Values are read by column name through getColumnIndex rather than by
						// position. The select order can change without breaking these reads, but
						// every name read here must stay in the select list.
						corp.setCorpId(cursor.getString(cursor.getColumnIndex("id")));
						corp.setCorpName(cursor.getString(cursor.getColumnIndex("name")));
						corp.setMembers(cursor.getInt(cursor.getColumnIndex("members")));
						corp.setShortName(cursor.getString(cursor.getColumnIndex("shortName")));
						corp.setLogo(cursor.getString(cursor.getColumnIndex("logoUrl")));
						corp.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
						corp.setSlogan(cursor.getString(cursor.getColumnIndex("slogan")));
						corp.setUserRoles(cursor.getInt(cursor.getColumnIndex("roles")));
						corp.setGroupMaxNumber(cursor.getInt(cursor.getColumnIndex("groupMaxNumber")));
						corp.setJoinTime(cursor.getLong(cursor.getColumnIndex("joinTime")));
						corp.setCorpPower(cursor.getInt(cursor.getColumnIndex("corpPower")));

						corps.add(corp);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				closeDatabase();
			}
		} else {
			closeDatabase();
		}
		return corps;
	}

	/**
	 * Lists the corps under which the given customer id is stored, ordered by join time. distinct
	 * removes repeats when that id has several rows in the same corp.
	 */
	public List<Corp> getCustomerAllCorps(String customerId) {
		List<Corp> corps = new ArrayList<Corp>();
		SQLiteDatabase db = getDatabase();
		String sql = "select distinct corp.id,corp.name,corp.members,shortName,logoUrl,summary,slogan,roles,groupMaxNumber,jointime,corpPower " +
				"from corp join customer on corp.id = customer.corpId  where customer.customerId = ? order by joinTime";
		Cursor cursor = db.rawQuery(sql, new String[] { customerId });
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						Corp corp = new Corp();
						corp.setCorpId(cursor.getString(cursor.getColumnIndex("id")));
						corp.setCorpName(cursor.getString(cursor.getColumnIndex("name")));
						corp.setMembers(cursor.getInt(cursor.getColumnIndex("members")));
						corp.setShortName(cursor.getString(cursor.getColumnIndex("shortName")));
						corp.setLogo(cursor.getString(cursor.getColumnIndex("logoUrl")));
						corp.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
						corp.setSlogan(cursor.getString(cursor.getColumnIndex("slogan")));
						corp.setUserRoles(cursor.getInt(cursor.getColumnIndex("roles")));
						corp.setGroupMaxNumber(cursor.getInt(cursor.getColumnIndex("groupMaxNumber")));
						corp.setJoinTime(cursor.getLong(cursor.getColumnIndex("joinTime")));
						corp.setCorpPower(cursor.getInt(cursor.getColumnIndex("corpPower")));

						corps.add(corp);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				closeDatabase();
			}
		} else {
			closeDatabase();
		}
		return corps;
	}

	/**
	 * Deletes one customer row matched on both corp id and customer id. Rows with the same
	 * customer id under other corps remain, and so do group links.
	 */
	public void deleteCustomer(Customer customer) {
		SQLiteDatabase db = getDatabase();
		db.delete(Table.customer.toString(), CustomerColumn.corpId + " = ? and " + CustomerColumn.customerId + " = ? ", new String[] {customer.getCorpId(), customer.getCustomerId()});
		closeDatabase();
	}

	/**
	 * Reads the whole customer table with no filter or ordering. The fields are mapped by position
	 * exactly as in the other customer queries.
	 */
	public List<Customer> getAllCustomers() {
		SQLiteDatabase db = getDatabase();
		List<Customer> customers = new ArrayList<Customer>();
		String sql = "select customer.customerId,customer.spell,phone,customer.customerName,signature,gravatar,state,gender,customer.corpId,status,customerType,additional, mobile, score, remark " +
				"from customer ";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						Customer customer = new Customer();
						customer.setCustomerId(cursor.getString(0));
						customer.setSpell(cursor.getString(1));
						customer.setPhone(cursor.getString(2));
						customer.setCustomerName(cursor.getString(3));
						customer.setSignature(cursor.getString(4));
						customer.setGravatar(cursor.getString(5));
						customer.setState(cursor.getInt(6));
						customer.setGender(cursor.getInt(7));
						customer.setCorpId(cursor.getString(8));
						customer.setStatus(cursor.getInt(9));
						customer.setType(cursor.getInt(10));
						customer.setAdditionalInfo(cursor.getString(11));
						customer.setMobile(cursor.getString(12));
						customer.setScore(cursor.getInt(13));
						customer.setRemark(cursor.getString(14));
						customers.add(customer);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				closeDatabase();
			}
		} else {
			closeDatabase();
		}
		return customers;
	}

	/**
	 * Returns one customer, or null when no row matches or the query fails before the first row is
	 * read.
	 */
	public Customer getAllCustomerByCustomerIdAndCorpId(String customerId, String corpId) {
		SQLiteDatabase db = getDatabase();
		Customer customer = null;
		String sql = "select customer.customerId,customer.spell,phone,customer.customerName,signature,gravatar,state,gender,customer.corpId,status,customerType,additional, mobile, score, remark " +
				"from customer where customerId = ? and corpId = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { customerId, corpId });
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						// The loop reassigns customer on each row, so if several rows match, the
						// last one read is returned.
						customer = new Customer();
						customer.setCustomerId(cursor.getString(0));
						customer.setSpell(cursor.getString(1));
						customer.setPhone(cursor.getString(2));
						customer.setCustomerName(cursor.getString(3));
						customer.setSignature(cursor.getString(4));
						customer.setGravatar(cursor.getString(5));
						customer.setState(cursor.getInt(6));
						customer.setGender(cursor.getInt(7));
						customer.setCorpId(cursor.getString(8));
						customer.setStatus(cursor.getInt(9));
						customer.setType(cursor.getInt(10));
						customer.setAdditionalInfo(cursor.getString(11));
						customer.setMobile(cursor.getString(12));
						customer.setScore(cursor.getInt(13));
						customer.setRemark(cursor.getString(14));
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				closeDatabase();
			}
		} else {
			closeDatabase();
		}
		// Because the variable starts as null, a caller must check for null before using the
		// result.
		return customer;
	}

	/**
	 * Changes only the status column of the row that matches both ids. No row changes when either
	 * id fails to match.
	 */
	public void updateCustomerStatus(String customerId, int status, String corpId) {
		ContentValues cv = new ContentValues();
		SQLiteDatabase db = getDatabase();
		cv.put(CustomerColumn.status.toString(), status);
		db.update(Table.customer.toString(), cv, CustomerColumn.customerId + " = ? and " + CustomerColumn.corpId + " = ?", new String[] { customerId, corpId });
		closeDatabase();
	}

	/**
	 * Returns a corp's customers with status 0 that are not linked to any group of that corp.
	 */
	public List<Customer> getUnCategoryCustomers(String corpId) {
		SQLiteDatabase db = getDatabase();
		List<Customer> customers = new ArrayList<Customer>();
		// The first placeholder filters the groups in the subquery, and the second filters the
		// outer customer rows, which is why corpId is bound twice below. A customer of this corp
		// linked only to groups of another corp is still returned.
		String sql = "select customer.customerId,customer.spell,phone,customer.customerName,signature,gravatar,state,gender,customer.corpId,status," +
				"customerType,additional, mobile, score, remark  " +
				"from customer where customerId not in (select customerId from customerGroupRelation join customerGroup " +
				"on customerGroup.customerGroupId = customerGroupRelation.customerGroupId " +
				"where corpId = ? ) " +
				" and corpId = ? " +
				"and status = 0";
		// The argument order must match the placeholder order. Here both are the same corp id, so
		// swapping them would not change the result.
		Cursor cursor = db.rawQuery(sql, new String[] { corpId, corpId });
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						Customer customer = new Customer();
						customer.setCustomerId(cursor.getString(0));
						customer.setSpell(cursor.getString(1));
						customer.setPhone(cursor.getString(2));
						customer.setCustomerName(cursor.getString(3));
						customer.setSignature(cursor.getString(4));
						customer.setGravatar(cursor.getString(5));
						customer.setState(cursor.getInt(6));
						customer.setGender(cursor.getInt(7));
						customer.setCorpId(cursor.getString(8));
						customer.setStatus(cursor.getInt(9));
						customer.setType(cursor.getInt(10));
						customer.setAdditionalInfo(cursor.getString(11));
						customer.setMobile(cursor.getString(12));
						customer.setScore(cursor.getInt(13));
						customer.setRemark(cursor.getString(14));
						customers.add(customer);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				closeDatabase();
			}
		} else {
			closeDatabase();
		}
		return customers;
	}

	/**
	 * Returns a corp's customers whose status is -1, with group membership ignored.
	 */
	public List<Customer> getUnAuditedCustomers(String corpId) {
		SQLiteDatabase db = getDatabase();
		List<Customer> customers = new ArrayList<Customer>();
		String sql = "select customer.customerId,customer.spell,phone,customer.customerName,signature,gravatar,state,gender,customer.corpId,status," +
				"customerType,additional, mobile, score, remark   " +
				"from customer where  corpId = ? " +
				"and status = -1";
		Cursor cursor = db.rawQuery(sql, new String[] { corpId });
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						Customer customer = new Customer();
						customer.setCustomerId(cursor.getString(0));
						customer.setSpell(cursor.getString(1));
						customer.setPhone(cursor.getString(2));
						customer.setCustomerName(cursor.getString(3));
						customer.setSignature(cursor.getString(4));
						customer.setGravatar(cursor.getString(5));
						customer.setState(cursor.getInt(6));
						customer.setGender(cursor.getInt(7));
						customer.setCorpId(cursor.getString(8));
						customer.setStatus(cursor.getInt(9));
						customer.setType(cursor.getInt(10));
						customer.setAdditionalInfo(cursor.getString(11));
						customer.setMobile(cursor.getString(12));
						customer.setScore(cursor.getInt(13));
						customer.setRemark(cursor.getString(14));
						customers.add(customer);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				closeDatabase();
			}
		} else {
			closeDatabase();
		}
		return customers;
	}

	/**
	 * Matches rows whose mobile or phone equals the value, so the same string is bound to both
	 * placeholders. Every matching row, from any corp, becomes its own Customer.
	 */
	public List<Customer> getCustomerByMobileOrPhone(String mobileOrPhone) {
		SQLiteDatabase db = getDatabase();
		List<Customer> customers = new ArrayList<Customer>();
		String sql = "select customer.customerId,customer.spell,phone,customer.customerName,signature,gravatar,state,gender,customer.corpId,status,customerType,additional, mobile, score, remark " +
				"from customer where mobile = ? or phone = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { mobileOrPhone , mobileOrPhone});
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						Customer customer = new Customer();
						customer.setCustomerId(cursor.getString(0));
						customer.setSpell(cursor.getString(1));
						customer.setPhone(cursor.getString(2));
						customer.setCustomerName(cursor.getString(3));
						customer.setSignature(cursor.getString(4));
						customer.setGravatar(cursor.getString(5));
						customer.setState(cursor.getInt(6));
						customer.setGender(cursor.getInt(7));
						customer.setCorpId(cursor.getString(8));
						customer.setStatus(cursor.getInt(9));
						customer.setType(cursor.getInt(10));
						customer.setAdditionalInfo(cursor.getString(11));
						customer.setMobile(cursor.getString(12));
						customer.setScore(cursor.getInt(13));
						customer.setRemark(cursor.getString(14));
						customers.add(customer);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				closeDatabase();
			}
		} else {
			closeDatabase();
		}
		return customers;
	}

	/**
	 * Builds a map keyed by customerId over the whole table. When two rows share an id, put keeps
	 * the one read last.
	 */
	public HashMap<String, Customer> getCustomerMap() {
		SQLiteDatabase db = getDatabase();
		HashMap<String, Customer> map = new HashMap<String, Customer>();
		String sql = "select customer.customerId,customer.spell,phone,customer.customerName,signature,gravatar,state,gender,customer.corpId,status,customerType,additional, mobile, score, remark " +
				"from customer ";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						Customer customer = new Customer();
						customer.setCustomerId(cursor.getString(0));
						customer.setSpell(cursor.getString(1));
						customer.setPhone(cursor.getString(2));
						customer.setCustomerName(cursor.getString(3));
						customer.setSignature(cursor.getString(4));
						customer.setGravatar(cursor.getString(5));
						customer.setState(cursor.getInt(6));
						customer.setGender(cursor.getInt(7));
						customer.setCorpId(cursor.getString(8));
						customer.setStatus(cursor.getInt(9));
						customer.setType(cursor.getInt(10));
						customer.setAdditionalInfo(cursor.getString(11));
						customer.setMobile(cursor.getString(12));
						customer.setScore(cursor.getInt(13));
						customer.setRemark(cursor.getString(14));
						// The key is taken from the object just filled, so a row with a null
						// customerId is stored under the null key that HashMap allows.
						map.put(customer.getCustomerId(), customer);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				closeDatabase();
			}
		} else {
			closeDatabase();
		}
		return map;
	}

	/**
	 * Builds the same id-keyed map restricted to one corp. A later row with an id already present
	 * replaces the earlier entry.
	 */
	public HashMap<String, Customer> getCustomerMapByCorpId(String corpId) {
		SQLiteDatabase db = getDatabase();
		HashMap<String, Customer> map = new HashMap<String, Customer>();
		String sql = "select customer.customerId,customer.spell,phone,customer.customerName,signature,gravatar,state,gender,customer.corpId,status,customerType,additional, mobile, score, remark " +
				"from customer where corpId = ? ";
		Cursor cursor = db.rawQuery(sql, new String[] {corpId});
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						Customer customer = new Customer();
						customer.setCustomerId(cursor.getString(0));
						customer.setSpell(cursor.getString(1));
						customer.setPhone(cursor.getString(2));
						customer.setCustomerName(cursor.getString(3));
						customer.setSignature(cursor.getString(4));
						customer.setGravatar(cursor.getString(5));
						customer.setState(cursor.getInt(6));
						customer.setGender(cursor.getInt(7));
						customer.setCorpId(cursor.getString(8));
						customer.setStatus(cursor.getInt(9));
						customer.setType(cursor.getInt(10));
						customer.setAdditionalInfo(cursor.getString(11));
						customer.setMobile(cursor.getString(12));
						customer.setScore(cursor.getInt(13));
						customer.setRemark(cursor.getString(14));
						// Rows are read in no defined order, so when ids repeat, which entry
						// survives depends on the order SQLite returns them.
						map.put(customer.getCustomerId(), customer);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				closeDatabase();
			}
		} else {
			closeDatabase();
		}
		return map;
	}
	
}
