package unnamed;

/**
 * Stored item record that ItemListener reports on.
 */
public class ItemRecord {
}
