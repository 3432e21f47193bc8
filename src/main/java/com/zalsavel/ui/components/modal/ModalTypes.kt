package com.zalsavel.ui.components.modal

/** How a modal shows on a small screen: as a bottom sheet or as a dialog. */
enum class ModalTypes {
    MODAL_BOTTOM_SHEET,
    MODAL_DIALOG
}
