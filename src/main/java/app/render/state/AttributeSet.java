package app.render.state;

// SKELETON: to be written by its owner (see /tmp/tools/registry.tsv)
public class AttributeSet {
}
