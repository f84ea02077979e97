// Stand-in for Realm (io.realm), the mobile object database; not the real library. A small in-memory
// store, one per process with a table per class, holding the objects the app writes.
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

public class Realm {

	public interface Transaction {

		void execute(Realm realm);
	}

	private static final Realm instance = new Realm();
	private static final Map<Class<?>, List<Object>> tables = new HashMap<>();
	private static final ReentrantLock writeLock = new ReentrantLock();
	private static Map<Class<?>, List<Object>> undo;
	private static RealmConfiguration defaultConfiguration;

	private Realm() {}

	public static synchronized void init(Context context) {
		if (defaultConfiguration == null)
			defaultConfiguration = new RealmConfiguration.Builder().build();
	}

	public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
		defaultConfiguration = configuration;
	}

	public static synchronized RealmConfiguration getDefaultConfiguration() {
		return defaultConfiguration;
	}

	/**
	 * The same single object is returned on every thread, unlike Realm, which gives each thread
	 * its own instance.
	 */
	public static synchronized Realm getDefaultInstance() {
		if (defaultConfiguration == null)
			throw new IllegalStateException("Call Realm.init(Context) before calling this method.");
		return instance;
	}

	/**
	 * Nothing is released here, unlike Realm, where each getDefaultInstance call must be matched
	 * by close.
	 */
	public void close() {
		// Every instance shares the one store; nothing to release.
	}

	public void beginTransaction() {
		if (writeLock.isHeldByCurrentThread())
			throw new IllegalStateException("The Realm is already in a write transaction");
		writeLock.lock();
		synchronized (tables) {
			undo = new HashMap<>();
			tables.forEach((type, rows) -> undo.put(type, new ArrayList<>(rows)));
		}
	}

	public void commitTransaction() {
		undo = null;
		writeLock.unlock();
	}

	/**
	 * Rollback restores only which rows each table held, from the list copies made in
	 * beginTransaction; fields changed in place by insertOrUpdate or unlink stay changed, unlike
	 * Realm, which reverts every change of the transaction.
	 */
	private void cancelTransaction() {
		synchronized (tables) {
			tables.clear();
			tables.putAll(undo);
		}
		undo = null;
		writeLock.unlock();
	}

	public void executeTransaction(Transaction transaction) {
		beginTransaction();
		try {
			transaction.execute(this);
		} catch (RuntimeException | Error e) {
			cancelTransaction();
			throw e;
		}
		commitTransaction();
	}

	public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
		return new RealmQuery<>(type);
	}

	/**
	 * No write transaction is needed here, unlike Realm, which throws IllegalStateException when
	 * insert, insertOrUpdate, delete or deleteAll run outside one.
	 */
	public void insert(RealmObject object) {
		synchronized (tables) {
			store(object, false, new IdentityHashMap<>());
		}
	}

	public void insert(Collection<? extends RealmObject> objects) {
		for (RealmObject object : objects)
			insert(object);
	}

	public void insertOrUpdate(RealmObject object) {
		synchronized (tables) {
			store(object, true, new IdentityHashMap<>());
		}
	}

	public void delete(Class<? extends RealmObject> type) {
		synchronized (tables) {
			List<Object> rows = table(type);
			unlink(rows);
			rows.clear();
		}
	}

	public void deleteAll() {
		synchronized (tables) {
			tables.clear();
		}
	}

	/**
	 * Any object is copied, stored or not, unlike Realm, which throws IllegalArgumentException for
	 * an object it does not manage.
	 */
	@SuppressWarnings("unchecked")
	public <E extends RealmObject> E copyFromRealm(E object) {
		synchronized (tables) {
			return (E) copyOut(object, new IdentityHashMap<>());
		}
	}

	@SuppressWarnings("unchecked")
	public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
		ArrayList<E> copies = new ArrayList<>();
		synchronized (tables) {
			Map<Object, Object> done = new IdentityHashMap<>();
			for (E object : objects)
				copies.add((E) copyOut(object, done));
		}
		return copies;
	}

	static List<Object> rows(Class<?> type) {
		synchronized (tables) {
			return new ArrayList<>(table(type));
		}
	}

	static void remove(RealmObject object) {
		synchronized (tables) {
			List<Object> rows = table(object.getClass());
			for (int i = 0; i < rows.size(); i++) {
				if (rows.get(i) == object) {
					rows.remove(i);
					unlink(Collections.singletonList(object));
					return;
				}
			}
		}
		throw new IllegalStateException("Object is not stored in Realm: " + object.getClass().getSimpleName());
	}

	// Reads a field by name; properties kept under other field names are read through their accessor.
	static Object value(Object row, String name) {
		try {
			for (Class<?> type = row.getClass(); type != Object.class; type = type.getSuperclass()) {
				try {
					return access(type.getDeclaredField(name), row);
				} catch (NoSuchFieldException ignored) {}
			}
			String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
			for (String method : new String[]{"realmGet$" + name, "get" + cap, "is" + cap, name}) {
				try {
					return access(row.getClass().getMethod(method), row);
				} catch (NoSuchMethodException ignored) {}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
		throw new IllegalArgumentException("Field '" + name + "' not found in class " + row.getClass().getSimpleName());
	}

	private static Object access(AccessibleObject member, Object row)
		throws ReflectiveOperationException {
		member.setAccessible(true);
		return member instanceof Field ? ((Field) member).get(row) : ((Method) member).invoke(row);
	}

	private static List<Object> table(Class<?> type) {
		return tables.computeIfAbsent(type, k -> new ArrayList<>());
	}

	private static List<Field> fields(Class<?> type) {
		List<Field> fields = new ArrayList<>();
		for (; type != RealmObject.class && type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic() || field.isAnnotationPresent(Ignore.class))
					continue;
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static Object newInstance(Class<?> type) {
		try {
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Realm needs a no-argument constructor in " + type.getName(), e);
		}
	}

	private static void copyFields(Object from, Object to, Function<Object, Object> link) {
		try {
			for (Field field : fields(from.getClass())) {
				Object value = field.get(from);
				if (value instanceof RealmObject)
					value = link.apply(value);
				else if (value instanceof RealmList) {
					RealmList<Object> list = new RealmList<>();
					for (Object item : (RealmList<?>) value)
						list.add(item instanceof RealmObject ? link.apply(item) : item);
					value = list;
				}
				field.set(to, value);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	// Stores a copy of the object and of every object it links to; a row with the same primary key is
	// updated in place when update is set, otherwise it is an error.
	private static Object store(Object object, boolean update, Map<Object, Object> done) {
		Object row = done.get(object);
		if (row != null)
			return row;
		List<Object> rows = table(object.getClass());
		Field key = null;
		for (Field field : fields(object.getClass()))
			if (field.isAnnotationPresent(PrimaryKey.class))
				key = field;
		if (key != null) {
			Object id = value(object, key.getName());
			for (Object existing : rows)
				if (Objects.equals(value(existing, key.getName()), id))
					row = existing;
			if (row != null && !update)
				throw new IllegalArgumentException("Primary key value already exists: " + id);
		}
		boolean added = row == null;
		if (added)
			row = newInstance(object.getClass());
		done.put(object, row);
		copyFields(object, row, linked -> store(linked, update, done));
		if (added)
			rows.add(row);
		return row;
	}

	private static Object copyOut(Object object, Map<Object, Object> done) {
		Object copy = done.get(object);
		if (copy != null)
			return copy;
		copy = newInstance(object.getClass());
		done.put(object, copy);
		copyFields(object, copy, linked -> copyOut(linked, done));
		return copy;
	}

	// Drops links to removed objects from every stored object.
	private static void unlink(Collection<Object> removed) {
		Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
		gone.addAll(removed);
		try {
			for (List<Object> rows : tables.values())
				for (Object row : rows)
					for (Field field : fields(row.getClass())) {
						Object value = field.get(row);
						if (value instanceof RealmList)
							((RealmList<?>) value).removeIf(gone::contains);
						else if (value != null && gone.contains(value))
							field.set(row, null);
					}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
