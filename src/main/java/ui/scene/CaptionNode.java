package ui.scene;

// SKELETON: to be written by its owner (see /tmp/tools/registry.tsv)
public class CaptionNode {
}
