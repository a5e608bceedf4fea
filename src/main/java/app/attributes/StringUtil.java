package app.attributes;

// SKELETON: to be written by its owner (see /tmp/tools/registry.tsv)
public class StringUtil {
}
