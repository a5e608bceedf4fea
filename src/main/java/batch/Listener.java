package batch;

// SKELETON: to be written by its owner (see /tmp/tools/registry.tsv)
public interface Listener {
}
