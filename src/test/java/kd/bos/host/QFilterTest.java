package kd.bos.host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;

/** QFilter evaluated on the store's rows, as the plug-ins' queries are. */
class QFilterTest {

    @BeforeAll
    static void load() {
        Store.clear();
        Store.load("{\"t\": ["
            + "{\"id\": 3000000000000000001, \"name\": \"Ann\", \"n\": 1, \"day\": \"2026-01-05\", \"org\": {\"id\": 10, \"name\": \"R&D\"},"
            + " \"entry\": [{\"item\": \"a\"}, {\"item\": \"b\"}]},"
            + "{\"id\": 3000000000000000002, \"name\": \"Bob\", \"n\": 2.5, \"day\": \"2026-02-05 08:00:00\", \"org\": {\"id\": 20, \"name\": \"Sales\"},"
            + " \"entry\": [{\"item\": \"c\"}]},"
            + "{\"id\": 3000000000000000003, \"name\": \"b_x\", \"n\": 3}]}");
    }

    private static List<String> names(QFilter... filters) {
        return Store.query("t", filters).stream().map(r -> r.getString("name")).collect(Collectors.toList());
    }

    @Test
    void comparesNumbersByValueDatesByTimeAndNullNever() {
        assertEquals(Arrays.asList("Bob", "b_x"), names(new QFilter("n", ">", 2L)));
        assertEquals(Arrays.asList("Ann"), names(new QFilter("n", "=", 1.0)));
        assertEquals(Arrays.asList("Bob"), names(new QFilter("day", ">=", Store.toDate("2026-02-01", null))));
        assertEquals(Arrays.asList("Ann", "Bob"), names(new QFilter("day", "is not null", null)));
        assertEquals(Arrays.asList("b_x"), names(new QFilter("org", "is null", null)));
    }

    @Test
    void walksReferencesAndEntries() {
        assertEquals(Arrays.asList("Bob"), names(new QFilter("org.name", "=", "Sales")));
        assertEquals(Arrays.asList("Ann"), names(new QFilter("org", "=", 10L)));
        assertEquals(Arrays.asList("Ann"), names(new QFilter("entry.item", "=", "b")));
        assertEquals(Arrays.asList("Bob", "b_x"), names(new QFilter("entry.item", "not in", Arrays.asList("a", "b"))));
    }

    @Test
    void likeTakesPercentAndUnderscoreAsWildcards() {
        assertEquals(Arrays.asList("Bob", "b_x"), names(new QFilter("name", "like", "b%")));
        assertEquals(Arrays.asList("b_x"), names(new QFilter("name", "like", "b_x")));
        assertEquals(Arrays.asList("Ann", "Bob", "b_x"), names(new QFilter("name", "like", "%%")));
    }

    @Test
    void joinsFromLeftToRightAndFiltersMustAllHold() {
        assertEquals(Arrays.asList("Ann", "b_x"), names(new QFilter("n", "=", 1).or(new QFilter("n", "=", 3))));
        assertEquals(Arrays.asList("Ann"), names(new QFilter("n", "in", new Object[] {1, 3}), new QFilter("org", "is not null", null)));
        assertEquals(Arrays.asList("Ann"), names(new QFilter("id", "=", 3000000000000000001L).and(new QFilter("name", "!=", "Bob"))));
    }
}
