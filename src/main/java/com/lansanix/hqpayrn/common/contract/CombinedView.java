/*
 * Joins JsonDataView and StringDataView, so an implementer needs onJsonLoaded, onDataLoaded and
 * onStringData.
 */
package com.lansanix.hqpayrn.common.contract;

public interface CombinedView extends JsonDataView, StringDataView {
}
