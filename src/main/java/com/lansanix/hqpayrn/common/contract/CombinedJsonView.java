/*
 * Joins JsonDataView and DataView, so one implementer handles both onJsonLoaded and onDataLoaded.
 */
package com.lansanix.hqpayrn.common.contract;

public interface CombinedJsonView extends JsonDataView, DataView {
}
