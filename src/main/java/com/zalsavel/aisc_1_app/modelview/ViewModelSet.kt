/*
 * Editable copy of the settings screen's values, each held as a StateFlow seeded from
 * WorkData.systemParams when the object is created. Setters change only these flows; nothing
 * reaches WorkData until setToWorkDataSystemParams copies them back. Choice settings hold the
 * picked option's list index as text.
 */
package com.zalsavel.aisc_1_app.modelview

import androidx.lifecycle.ViewModel
import com.zalsavel.aisc_1_app.WorkData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

// 设置页的数据，初值取自 WorkData.systemParams
class ViewModelSet : ViewModel() {
    /**
     * Read once at construction, so the flows keep these initial values even if
     * WorkData.systemParams changes later.
     */
    private val params = WorkData.systemParams

    private val _projectname = MutableStateFlow(params.projectName)
    val vmdatas_projectname: StateFlow<String> = _projectname

    private val _ai_threshold = MutableStateFlow(params.aiThreshold)
    val vmdatas_ai_threshold: StateFlow<String> = _ai_threshold

    private val _detmodel_type = MutableStateFlow(params.detmodelType)
    val vmdatas_detmodel_type: StateFlow<String> = _detmodel_type
    /**
     * The option lists never change, since they are exposed read-only and have no setter.
     */
    val vmdatas_detmodel_type_list: StateFlow<List<String>> = MutableStateFlow(params.detmodelTypeList)

    private val _detmodel_1_direct_opt = MutableStateFlow(params.detmodel1DirectOpt)
    val vmdatas_detmodel_1_direct_opt: StateFlow<String> = _detmodel_1_direct_opt
    val vmdatas_detmodel_1_direct_opt_list: StateFlow<List<String>> = MutableStateFlow(params.detmodel1DirectOptList)

    private val _detmodel_1_algorithm = MutableStateFlow(params.detmodel1Algorithm)
    val vmdatas_detmodel_1_algorithm: StateFlow<String> = _detmodel_1_algorithm
    val vmdatas_detmodel_1_algorithm_list: StateFlow<List<String>> = MutableStateFlow(params.detmodel1AlgorithmList)

    private val _c_auto_exposure = MutableStateFlow(params.cAutoExposure)
    val vmdatas_c_auto_exposure: StateFlow<Boolean> = _c_auto_exposure

    /**
     * Exposure, gain and sampling values are kept as typed text; nothing here checks that they are
     * numbers.
     */
    private val _c_exposure_time = MutableStateFlow(params.cExposureTime)
    val vmdatas_c_exposure_time: StateFlow<String> = _c_exposure_time

    private val _c_adjust_plus = MutableStateFlow(params.cAdjustPlus)
    val vmdatas_c_adjust_plus: StateFlow<String> = _c_adjust_plus

    private val _hi_sampling_interval = MutableStateFlow(params.hiSamplingInterval)
    val vmdatas_hi_sampling_interval: StateFlow<String> = _hi_sampling_interval

    private val _hi_sampling_maxtime = MutableStateFlow(params.hiSamplingMaxtime)
    val vmdatas_hi_sampling_maxtime: StateFlow<String> = _hi_sampling_maxtime

    fun setProjectName(value: String) { _projectname.value = value }
    fun setAiThreshold(value: String) { _ai_threshold.value = value }
    /**
     * Stores the index as text. For example, picking the second option stores "1"; the index is
     * not checked against the list.
     */
    fun setDetmodelType(index: Int) { _detmodel_type.value = index.toString() }
    fun setDetmodel1DirectOpt(index: Int) { _detmodel_1_direct_opt.value = index.toString() }
    fun setDetmodel1Algorithm(index: Int) { _detmodel_1_algorithm.value = index.toString() }
    /**
     * Auto exposure is the only Boolean setting.
     */
    fun setCAutoExposure(value: Boolean) { _c_auto_exposure.value = value }
    fun setCExposureTime(value: String) { _c_exposure_time.value = value }
    fun setCAdjustPlus(value: String) { _c_adjust_plus.value = value }
    fun setHiSamplingInterval(value: String) { _hi_sampling_interval.value = value }
    fun setHiSamplingMaxtime(value: String) { _hi_sampling_maxtime.value = value }

    // 将当前设置写入 WorkData
    fun setToWorkDataSystemParams() {
        // copy takes the three option lists from the current WorkData value and all ten edited
        // fields from the flows, then the whole object in WorkData is replaced rather than changed
        // in place.
        WorkData.systemParams = WorkData.systemParams.copy(
            projectName = _projectname.value,
            aiThreshold = _ai_threshold.value,
            detmodelType = _detmodel_type.value,
            detmodel1DirectOpt = _detmodel_1_direct_opt.value,
            detmodel1Algorithm = _detmodel_1_algorithm.value,
            cAutoExposure = _c_auto_exposure.value,
            cExposureTime = _c_exposure_time.value,
            cAdjustPlus = _c_adjust_plus.value,
            hiSamplingInterval = _hi_sampling_interval.value,
            hiSamplingMaxtime = _hi_sampling_maxtime.value
        )
    }
}
