package com.lvrenyang.label;

/**
 * The kinds of label item.
 */
public enum DSItemType {
	TEXT
}
