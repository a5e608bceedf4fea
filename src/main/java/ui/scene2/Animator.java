package ui.scene2;

// SKELETON: to be written by its owner (see /tmp/tools/registry.tsv)
public class Animator {
}
