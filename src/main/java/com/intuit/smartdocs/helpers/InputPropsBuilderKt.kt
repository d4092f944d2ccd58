/*
 * Defines the string keys under which InputPropsBuilder.build() stores each setting in the
 * widget's initial properties map, plus the default state purge interval.
 */
package com.intuit.smartdocs.helpers

const val WIDGET_ID_KEY = "widgetId"
const val DOCUMENT_KEY = "document"
const val MAX_CONCURRENT_UPLOADS_KEY = "maxConcurrentUploads"
const val PRODUCT_NAME_KEY = "productName"
const val STATE_PURGE_TIME_SECS_KEY = "statePurgeTimeSecs"
const val SYNC_EXTRACTION_KEY = "syncExtraction"
const val FOLDER_ID_KEY = "folderId"
const val ENV_KEY = "env"
const val IS_PCI_KEY = "isPci"
const val MULTIPLE_FILES_KEY = "multipleFiles"
const val THEME_KEY = "theme"
const val IMAGECAPTURE_CONFIG_KEY = "imageCaptureConfig"
const val ES_SEARCH_REQUEST_BUILDER = "esSearchRequestBuilder"
const val DOC_DESCRIPTION_FORMATTER = "documentDescriptionFormatter"
const val DOC_EDIT_SCREEN_CUSTOMIZATION = "documentEditScreenCustomization"
const val DOC_LIST_ACTIONS = "documentItemListActions"
const val SANDBOX_EVENT_DELEGATE = "SANDBOX_EVENT_DELEGATE"
/**
 * 60 * 60 * 2 = 7200 seconds, used as InputPropsBuilder's default statePurgeTimeSecs.
 */
const val PURGE_STATE_TIME_DEFAULT = 60 * 60 * 2 // 2 hours in seconds
