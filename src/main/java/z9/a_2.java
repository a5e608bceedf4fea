package z9;

// SKELETON: to be written by its owner (see /tmp/tools/registry.tsv)
public interface a_2 {
}
