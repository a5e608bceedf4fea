package app.scene5;

// SKELETON: to be written by its owner (see /tmp/tools/registry.tsv)
public class SocialServices {
}
