/*
 * Declares an empty package-private type; EventCenter keeps one instance in a field.
 */
package com.quaretix.photoeditor.gallery.event;

class EventLock {
}
