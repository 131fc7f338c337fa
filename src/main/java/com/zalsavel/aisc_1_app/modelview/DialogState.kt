package com.zalsavel.aisc_1_app.modelview

/**
 * onConfirm stands last, so a trailing lambda is the confirm action.
 */
data class DialogState(
    val isShow: Boolean = false,
    val title: String = "",
    val message: String = "",
    val onDismiss: () -> Unit = {},
    val onCancel: () -> Unit = {},
    val onConfirm: () -> Unit = {}
)
