// Stand-in for Realm (io.realm): a query over one class in the in-memory store; not the real library.
// Fields are named as strings; filters combine with AND, sort and distinct apply in call order.
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class RealmQuery<E> {

	private final Class<E> type;
	private final List<Predicate<Object>> filters = new ArrayList<>();
	private final List<UnaryOperator<List<E>>> steps = new ArrayList<>();

	RealmQuery(Class<E> type) {
		this.type = type;
	}

	public RealmQuery<E> equalTo(String field, String value) {
		return filter(field, v -> Objects.equals(v, value));
	}

	public RealmQuery<E> equalTo(String field, Boolean value) {
		return filter(field, v -> Objects.equals(v, value));
	}

	public RealmQuery<E> contains(String field, String value) {
		return filter(field, v -> v != null && v.toString().contains(value));
	}

	public RealmQuery<E> and() {
		return this;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public RealmQuery<E> sort(String field, Sort order) {
		Comparator<E> byField = Comparator.comparing(row -> (Comparable) Realm.value(row, field), Comparator.nullsFirst(Comparator.naturalOrder()));
		Comparator<E> comparator = order == Sort.DESCENDING ? byField.reversed() : byField;
		steps.add(rows -> {
			rows.sort(comparator);
			return rows;
		});
		return this;
	}

	public RealmQuery<E> distinct(String field) {
		steps.add(rows -> {
			Set<Object> seen = new HashSet<>();
			List<E> kept = new ArrayList<>();
			for (E row : rows)
				if (seen.add(Realm.value(row, field)))
					kept.add(row);
			return kept;
		});
		return this;
	}

	public long count() {
		return findAll().size();
	}

	@SuppressWarnings("unchecked")
	public RealmResults<E> findAll() {
		List<E> rows = new ArrayList<>();
		for (Object row : Realm.rows(type))
			if (filters.stream().allMatch(filter -> filter.test(row)))
				rows.add((E) row);
		for (UnaryOperator<List<E>> step : steps)
			rows = step.apply(rows);
		// The results are a snapshot taken now, unlike Realm, whose results are live and reflect
		// later writes.
		return new RealmResults<>(rows);
	}

	public E findFirst() {
		RealmResults<E> rows = findAll();
		return rows.isEmpty() ? null : rows.get(0);
	}

	private RealmQuery<E> filter(String field, Predicate<Object> test) {
		filters.add(row -> test.test(Realm.value(row, field)));
		return this;
	}
}
