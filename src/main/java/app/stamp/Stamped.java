package app.stamp;

// SKELETON: to be written by its owner (see /tmp/tools/registry.tsv)
public interface Stamped {
}
