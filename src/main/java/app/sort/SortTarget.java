package app.sort;

// SKELETON: to be written by its owner (see /tmp/tools/registry.tsv)
public interface SortTarget {
}
