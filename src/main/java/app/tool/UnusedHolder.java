/*
 * Declares an empty package-private class with no members.
 */
package app.tool;

class UnusedHolder {
    
}
