package com.zalsavel.aisc_1_app.modelview

/**
 * The app's settings as WorkData keeps them; the three lists are the options the setting tab offers.
 */
data class SystemParams(
    var projectName: String = "AI Camera",
    var aiThreshold: String = "0.5",
    var detmodelType: String = "0",
    var detmodel1DirectOpt: String = "0",
    var detmodel1Algorithm: String = "0",
    var cAutoExposure: Boolean = true,
    var cExposureTime: String = "10",
    var cAdjustPlus: String = "1",
    var hiSamplingInterval: String = "500",
    var hiSamplingMaxtime: String = "30",
    val detmodelTypeList: List<String> = listOf("目标计数", "目标检测"),
    val detmodel1DirectOptList: List<String> = listOf("从左到右", "从右到左", "从上到下", "从下到上"),
    val detmodel1AlgorithmList: List<String> = listOf("算法A", "算法B")
)
