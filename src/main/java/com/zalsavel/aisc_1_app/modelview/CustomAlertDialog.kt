/*
 * Two-button confirm dialog driven by a flag the caller holds and a DialogState that supplies the
 * texts and three actions. The dialog disappears only when showDialog becomes false, so the caller
 * must store the false it receives.
 */
package com.zalsavel.aisc_1_app.modelview

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Confirm/cancel dialog. Each close reports false through onDismissRequest and calls exactly one of
 * the state's onConfirm, onCancel or onDismiss.
 */
@Composable
fun CustomAlertDialog(
    showDialog: Boolean,
    onDismissRequest: (Boolean) -> Unit,
    dialogState: DialogState
) {
    if (!showDialog) return
    // Tapping outside or pressing back counts as dismiss and runs onDismiss, not onCancel.
    AlertDialog(
        onDismissRequest = {
            onDismissRequest(false)
            dialogState.onDismiss()
        },
        title = { Text(dialogState.title) },
        text = { Text(dialogState.message) },
        confirmButton = {
            TextButton(onClick = {
                onDismissRequest(false)
                dialogState.onConfirm()
            }) { Text("确定") }
        },
        dismissButton = {
            TextButton(onClick = {
                onDismissRequest(false)
                dialogState.onCancel()
            }) { Text("取消") }
        }
    )
}
