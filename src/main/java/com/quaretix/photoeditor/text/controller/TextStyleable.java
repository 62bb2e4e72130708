/*
 * Declares no members; TextStyleController implements it alongside MarkListener.
 */
package com.quaretix.photoeditor.text.controller;

public interface TextStyleable {
}
