/*
 * Save and delete operations on an untyped value, each returning an untyped result.
 */
package com.prisazo.ablacklist.collections;

public interface IDialogOperation {
	Object save(Object val);
	Object delete(Object val);
}
