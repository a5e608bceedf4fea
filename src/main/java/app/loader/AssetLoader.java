package app.loader;

// SKELETON: to be written by its owner (see /tmp/tools/registry.tsv)
public class AssetLoader {
}
