/*
 * Static helpers that load home-screen content into LiveData and choose the age group id.
 * requestGroupId starts from the saved group id and falls back to the first group that has
 * content. Once, when a birthday is known and no age section type is saved, it replaces that with
 * a group worked out from the user's age. It then saves the group's description. The banner and
 * category requests set the parsed response on success and null on error, so observers must handle
 * null.
 */
package com.vivo.childrenmode.model

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.bean.CategoriesSeriesBean
import com.vivo.childrenmode.bean.KidsGroupBean
import com.vivo.childrenmode.manager.KidsGroupDefaults
import com.vivo.childrenmode.manager.UserInfoManager
import com.vivo.childrenmode.net.ContentNetClient
import com.vivo.childrenmode.net.callback.ResponseCallback
import com.vivo.childrenmode.common.analytics.EventLogger
import com.vivo.childrenmode.util.LogUtil2

class MainModelDataFactory {
        companion object{

            private const val TAG = "CM.MainModelDataFactory"

            /**
             * The cast checks only that the response is an ArrayList, not the type of its
             * elements. A response of another type throws ClassCastException inside the callback.
             */
            fun requestBanner(kidsGroupId: Int, bannerListLiveData: MutableLiveData<ArrayList<BannerModel>>){
                LogUtil2.debug(TAG, " requestBanner kidsGroupId $kidsGroupId")

                ContentNetClient.requestBanner(kidsGroupId,object : ResponseCallback {
                    override fun onResponse(responseBean: Any) {
                        LogUtil2.debug(TAG, "requestBanner onResponse")
                        bannerListLiveData.value = responseBean as ArrayList<BannerModel>
                    }

                    override fun onError(errorCode: Int, message: String?) {
                        LogUtil2.warning(TAG, " requestBanner onError ")
                        bannerListLiveData.value = null
                    }
                })
            }

            /**
             * 根据用户的生日信息计算出用户所在的年龄段，并以此作为groupID
             */
            fun requestGroupId(groupIdLiveData: MutableLiveData<Int>) {
                // While children mode is active, this returns without setting groupIdLiveData, so
                // observers keep the value they had.
                val isChildrenMode: Boolean = ChildrenModeAppLication.getInstance().activityTracker?.isChildrenModeActive == true
                if (isChildrenMode) {
                    return
                }

                // 3 is used when no group id has been saved.
                val preGroupId = PreferenceModel.getInstance().getIntValue("group_id", 3)

                var groupId: Int
                //根据可以获取到的grouid来进行组合操作
                groupId = getGroupIdIfContentIsObtained(preGroupId)
                LogUtil2.debug(TAG, " initGroupId1 $groupId")

                // The age-based group is only worked out when the birthday is non-zero,
                // age_section_type is unset (negative) and need_change_group_id is still true,
                // which is its default. This call clears that flag just below, so the next call
                // skips this branch unless the flag is set true again.
                if (UserInfoManager.getUserInfo().birthday.toInt() != 0 && PreferenceModel.getInstance()
                                .getIntValue("age_section_type", -1) < 0 && PreferenceModel.getInstance().getBooleanValue("need_change_group_id", true)) {
                    groupId = getGroupIdByAgeNew()
                    LogUtil2.debug(TAG, " initGroupId2 $groupId")

                    PreferenceModel.getInstance().setGroupId(groupId)
                }
                PreferenceModel.getInstance().setBooleanValue("need_change_group_id", false)

                groupIdLiveData.value = groupId
                saveAgeDes(groupId)
            }

            /**
             * Chooses the description in this order: the server's group description, then the
             * saved description if the group id has not changed, then the default for that id. A
             * null or empty result is not saved, so the old description stays.
             */
            fun saveAgeDes(groupId: Int) {
                var des: String? = null
                if (KidsGroupDefaults.groups.get(groupId) != null) {
                //说明是接口有数据
                des = KidsGroupDefaults.groups.get(groupId).groupDesc
                } else if (groupId == PreferenceModel.getInstance().getIntValue("group_id", 3)) {
                //说明是接口没数据，与已保存的分组一致时沿用已保存的描述
                des = PreferenceModel.getInstance().getStringValue("group_description", KidsGroupDefaults.descriptions()[groupId])
                } else {
                //新年龄段和旧年龄段不一致，需要保存
                des = KidsGroupDefaults.descriptions()[groupId]
                }
                if (TextUtils.isEmpty(des)) {
                return
                }
                PreferenceModel.getInstance().setStringValue("group_description", des)
            }

            /**
             * For example, a preGroupId of 3 with groups keyed {4, 5} returns 4. If there are no
             * groups at all, 3 is returned unchanged.
             */
            fun getGroupIdIfContentIsObtained(preGroupId: Int): Int {
                var groupId = preGroupId
                if (KidsGroupDefaults.groups[groupId] == null) {
                //该分组没有数据时取第一个分组
                if (KidsGroupDefaults.groups.size() != 0) {
                    groupId = KidsGroupDefaults.groups.keyAt(0)
                }
                }

                return groupId
            }

            /**
             * Ages outside 0..12 look for a group whose key equals userAge plus ageOffset(). If
             * none matches, the last group's key is used, and with no groups the result is 12.
             * Ages from 0 to 12 go to getGroupIdByAge.
             */
            private fun getGroupIdByAgeNew(): Int {
                val userAge: Int = UserInfoManager.getUserInfo().age
                if (userAge < 0 || userAge > 12) {
                    val size = KidsGroupDefaults.groups.size()
                    if (size == 0) return 12
                    var isContent = false
                    var keyForGId = KidsGroupDefaults.groups.keyAt(0)
                    for (i in 0 until KidsGroupDefaults.groups.size()) {
                        val key = KidsGroupDefaults.groups.keyAt(i)
                        if (key == userAge + KidsGroupDefaults.ageOffset()) {
                            isContent = true
                            keyForGId = key
                            break
                        }
                    }
                    return if (isContent) {
                        keyForGId
                    } else KidsGroupDefaults.groups.keyAt(size - 1)
                }
                return getGroupIdByAge()
            }

            private fun getGroupIdByAge(): Int {
                // The age is capped at 12.
                val age = Math.min(UserInfoManager.getUserInfo().age, 12)

                val index: Int
                // Ages 3 to 6 give index 1, and all other ages give age minus 5. For example, age
                // 2 gives -3, which is raised to 0 below; age 8 gives 3; age 12 gives 7.
                index = if (age < 3 || age > 6) {
                    age - 5
                } else {
                    1
                }

                var desIndex = index
                if (index < 0) {
                    desIndex = 0
                }

                val tempDes = KidsGroupDefaults.ageGroupNames()[desIndex]

                var groupId = 3
                // Finds the group id whose default description equals the age group name. If none
                // matches, the result stays 3.
                for ((key, value) in KidsGroupDefaults.descriptions()) {
                    if (tempDes == value) {
                        groupId = key
                        break
                    }
                }
                return groupId
            }


            fun requestCategoriesSeries(groupId: Int,
                                        limit: Int,
                                        cateLiveData: MutableLiveData<CategoriesSeriesBean>) {
                ContentNetClient.requestCategoriesSeries(groupId, limit, object : ResponseCallback {
                    override fun onResponse(categoriesSeriesBean: Any) {
                        if (categoriesSeriesBean !is CategoriesSeriesBean) {
                            return
                        }

                        // The server's group description wins. The default for groupId is only
                        // used when that description is missing or empty.
                        val groupBean: KidsGroupBean? = KidsGroupDefaults.groups.get(groupId)
                        if(groupBean != null){
                        categoriesSeriesBean.groupDes = groupBean.groupDesc
                        }
                        //如果为空则设置默认值
                        if (categoriesSeriesBean.groupDes.isNullOrEmpty()) {
                        categoriesSeriesBean.groupDes = KidsGroupDefaults.descriptions()[groupId]
                        }
                        cateLiveData.value = categoriesSeriesBean
                    }

                    override fun onError(errorCode: Int, message: String?) {
                        // Only these error codes are reported to EventLogger. The LiveData is set
                        // to null for every error.
                        if (errorCode == 20005 || errorCode == 20000
                                || errorCode == 20010
                                || errorCode == 10000 || errorCode == 10001 || errorCode == 10002 || errorCode == 10003) {
                            EventLogger.report("10037_2_3", errorCode.toString() + "")
                        }
                        cateLiveData.value = null
                    }
                })
            }
        }
}
