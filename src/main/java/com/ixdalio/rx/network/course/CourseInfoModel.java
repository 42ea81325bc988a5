/*
 * Gson models for the course detail response, together with their Parcelable forms.
 * CourseInfoModel holds one CourseModel under the JSON key course. A CourseModel carries prices,
 * flags and counts, a StudyProgressModel, nested CourseModel entries under courses, and
 * ChapterModel entries whose sections are SectionModel objects. Each nested class writes its
 * fields in writeToParcel and reads them back in its protected Parcel constructor, and the two
 * must keep the same order and types, because Parcel data holds no field names. The static CREATOR
 * fields are what Android uses to rebuild instances from a Parcel.
 */
package com.ixdalio.rx.network.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixdalio.rx.network.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Envelope for the course_info response; ApiCourse.info hands only getCourse() to its listener.
 */
public class CourseInfoModel extends BaseModel {

    /**
     * Filled by Gson from the JSON object course, and left null when the response has no such key.
     */
    @SerializedName("course")
    private CourseModel course;

    public CourseModel getCourse() {
        return course;
    }

    public void setCourse(CourseModel course) {
        this.course = course;
    }

    /**
     * Learning progress for a course, read from study_progress; the JSON field status is stored in
     * statusX.
     */
    public static class StudyProgressModel implements Parcelable {

        @SerializedName("location")
        private int location;
        @SerializedName("percent")
        private int percent;
        @SerializedName("status")
        private String statusX;

        public int getLocation() {
            return location;
        }

        public void setLocation(int location) {
            this.location = location;
        }

        public int getPercent() {
            return percent;
        }

        public void setPercent(int percent) {
            this.percent = percent;
        }

        public String getStatusX() {
            return statusX;
        }

        public void setStatusX(String statusX) {
            this.statusX = statusX;
        }

        /**
         * 0 means the parcel holds no special objects such as file descriptors; the other classes
         * here return the same.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes location, percent and statusX in that order. The Parcel constructor reads them
         * back in the same order, so adding a field means changing both.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.location);
            dest.writeInt(this.percent);
            dest.writeString(this.statusX);
        }

        /**
         * Gson and callers use this no-argument constructor; Gson then fills the fields
         * reflectively.
         */
        public StudyProgressModel() {
        }

        /**
         * Used by CREATOR; reads the values in the order writeToParcel wrote them.
         */
        protected StudyProgressModel(Parcel in) {
            this.location = in.readInt();
            this.percent = in.readInt();
            this.statusX = in.readString();
        }

        /**
         * Android looks up this static field by name to rebuild instances, including when
         * CourseModel restores its studyProgress from a Parcel.
         */
        public static final Creator<StudyProgressModel> CREATOR = new Creator<StudyProgressModel>() {
            @Override
            public StudyProgressModel createFromParcel(Parcel source) {
                return new StudyProgressModel(source);
            }

            @Override
            public StudyProgressModel[] newArray(int size) {
                return new StudyProgressModel[size];
            }
        };
    }

    public static class ChapterModel implements Parcelable {

        private String id;
        private String name;
        private int sort;
        private List<SectionModel> sections;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public List<SectionModel> getSections() {
            return sections;
        }

        public void setSections(List<SectionModel> sections) {
            this.sections = sections;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * writeList stores each SectionModel through its own Parcelable methods, and the
         * constructor reads them back with SectionModel's class loader.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeInt(this.sort);
            dest.writeList(this.sections);
        }

        public ChapterModel() {
        }

        protected ChapterModel(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            this.sort = in.readInt();
            // The list is allocated before readList fills it, so an unparcelled chapter never has
            // a null sections list.
            this.sections = new ArrayList<SectionModel>();
            in.readList(this.sections, SectionModel.class.getClassLoader());
        }

        /**
         * Used when ChapterModel objects are read back from a Parcel, including as elements of
         * CourseModel's chapters list.
         */
        public static final Creator<ChapterModel> CREATOR = new Creator<ChapterModel>() {
            @Override
            public ChapterModel createFromParcel(Parcel source) {
                return new ChapterModel(source);
            }

            @Override
            public ChapterModel[] newArray(int size) {
                return new ChapterModel[size];
            }
        };
    }

    /**
     * One playable section: video source, length, free-play flag and the user's study state. Like
     * ChapterModel it relies on Gson matching field names, so the JSON keys must equal names such
     * as freePlay and studyTime.
     */
    public static class SectionModel implements Parcelable {

        private String id;
        private String name;
        private String video;
        private int sort;
        /**
         * duration and studyTime are doubles, so fractional values survive both JSON parsing and
         * parcelling.
         */
        private double duration;
        private boolean freePlay;
        private String studyStatus;
        private double studyTime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public double getDuration() {
            return duration;
        }

        public void setDuration(double duration) {
            this.duration = duration;
        }

        public boolean isFreePlay() {
            return freePlay;
        }

        public void setFreePlay(boolean freePlay) {
            this.freePlay = freePlay;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Eight values in a fixed order. freePlay is stored with writeByte, 1 for true and 0 for
         * false.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeString(this.video);
            dest.writeInt(this.sort);
            dest.writeDouble(this.duration);
            dest.writeByte(this.freePlay ? (byte) 1 : (byte) 0);
            dest.writeString(this.studyStatus);
            dest.writeDouble(this.studyTime);
        }

        public SectionModel() {
        }

        /**
         * Reads in exactly the order writeToParcel wrote; swapping any two reads of the same type
         * would silently mix up values.
         */
        protected SectionModel(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            this.video = in.readString();
            this.sort = in.readInt();
            this.duration = in.readDouble();
            // Any non-zero byte reads back as true, so the 1 written for true restores true and
            // the 0 restores false.
            this.freePlay = in.readByte() != 0;
            this.studyStatus = in.readString();
            this.studyTime = in.readDouble();
        }

        public String getStudyStatus() {
            return studyStatus;
        }

        public void setStudyStatus(String studyStatus) {
            this.studyStatus = studyStatus;
        }

        /**
         * Through SectionModel's class loader, ChapterModel's readList reaches this field to
         * rebuild each section.
         */
        public static final Creator<SectionModel> CREATOR = new Creator<SectionModel>() {
            @Override
            public SectionModel createFromParcel(Parcel source) {
                return new SectionModel(source);
            }

            @Override
            public SectionModel[] newArray(int size) {
                return new SectionModel[size];
            }
        };

        public double getStudyTime() {
            return studyTime;
        }

        public void setStudyTime(double studyTime) {
            this.studyTime = studyTime;
        }
    }

    public static class CourseModel implements Parcelable {

        @SerializedName("ccid")
        private String categoryId;
        @SerializedName("current_price")
        private double currentPrice;
        @SerializedName("desc")
        private String desc;
        @SerializedName("expiry_date")
        private int expiryDate;
        @SerializedName("id")
        private String id;
        @SerializedName("image_url")
        private String imageUrl;
        @SerializedName("is_favor")
        private boolean isFavor;
        @SerializedName("is_show_buy")
        private boolean isShowBuy;
        @SerializedName("name")
        private String name;
        @SerializedName("original_price")
        private double originalPrice;
        @SerializedName("plays")
        private int plays;
        @SerializedName("preview")
        private String preview;
        @SerializedName("related_count")
        private int relatedCount;
        @SerializedName("studyId")
        private String studyId;
        @SerializedName("study_progress")
        private StudyProgressModel studyProgress;
        @SerializedName("tags")
        private String tags;
        @SerializedName("teacher")
        private String teacher;
        @SerializedName("type")
        private String type;
        @SerializedName("user_expiry_date")
        private String userExpiryDate;
        /**
         * Nested courses of the same type; they are parcelled recursively through writeList and
         * this class's CREATOR.
         */
        @SerializedName("courses")
        private List<CourseModel> courses;
        private List<ChapterModel> chapters;
        @SerializedName("is_buy")//是否购买
        private boolean isBuy;
        @SerializedName("orgName")//机构名称
        private String orgName;
        @SerializedName("res_count")//资源个数
        private int res_count;
        @SerializedName("progressPercent")//课程学习进度百分比
        private double progressPercent;
        @SerializedName("testHours")//计划完成学时（学习时长）
        private double testHours;

        public double getProgressPercent() {
            return progressPercent;
        }

        public void setProgressPercent(double progressPercent) {
            this.progressPercent = progressPercent;
        }

        public String getCategoryId() {
            return categoryId;
        }

        /**
         * The parameter is named ccid after the JSON key, but it sets categoryId.
         */
        public void setCategoryId(String ccid) {
            this.categoryId = ccid;
        }

        public double getCurrentPrice() {
            return currentPrice;
        }

        public void setCurrentPrice(double currentPrice) {
            this.currentPrice = currentPrice;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getExpiryDate() {
            return expiryDate;
        }

        public void setExpiryDate(int expiryDate) {
            this.expiryDate = expiryDate;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public boolean isFavor() {
            return isFavor;
        }

        /**
         * setIsFavor and setFavor both assign isFavor, so either gives the same result.
         */
        public void setIsFavor(boolean isFavor) {
            this.isFavor = isFavor;
        }

        public boolean isShowBuy() {
            return isShowBuy;
        }

        /**
         * setIsShowBuy and setShowBuy both assign isShowBuy, so either gives the same result.
         */
        public void setIsShowBuy(boolean isShowBuy) {
            this.isShowBuy = isShowBuy;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPlays() {
            return plays;
        }

        public void setPlays(int plays) {
            this.plays = plays;
        }

        public int getRelatedCount() {
            return relatedCount;
        }

        public void setRelatedCount(int relatedCount) {
            this.relatedCount = relatedCount;
        }

        public StudyProgressModel getStudyProgress() {
            return studyProgress;
        }

        public void setStudyProgress(StudyProgressModel studyProgress) {
            this.studyProgress = studyProgress;
        }

        public String getTags() {
            return tags;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public String getTeacher() {
            return teacher;
        }

        public void setTeacher(String teacher) {
            this.teacher = teacher;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUserExpiryDate() {
            return userExpiryDate;
        }

        public void setUserExpiryDate(String userExpiryDate) {
            this.userExpiryDate = userExpiryDate;
        }

        public List<CourseModel> getCourses() {
            return courses;
        }

        public void setCourses(List<CourseModel> courses) {
            this.courses = courses;
        }

        public String getPreview() {
            return preview;
        }

        public void setPreview(String preview) {
            this.preview = preview;
        }

        public double getOriginalPrice() {
            return originalPrice;
        }

        public void setOriginalPrice(double originalPrice) {
            this.originalPrice = originalPrice;
        }

        public int getRes_count() {
            return res_count;
        }

        public void setRes_count(int res_count) {
            this.res_count = res_count;
        }

        public List<ChapterModel> getChapters() {
            return chapters;
        }

        public void setChapters(List<ChapterModel> chapters) {
            this.chapters = chapters;
        }

        public void setFavor(boolean favor) {
            isFavor = favor;
        }

        public void setShowBuy(boolean showBuy) {
            isShowBuy = showBuy;
        }

        public String getStudyId() {
            return studyId;
        }

        public void setStudyId(String studyId) {
            this.studyId = studyId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the scalar fields, then studyProgress with writeParcelable, then the courses and
         * chapters lists. The constructor must mirror this exact sequence, because a read shifted
         * by one would put every later value in the wrong field.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.categoryId);
            dest.writeDouble(this.currentPrice);
            dest.writeString(this.desc);
            dest.writeInt(this.expiryDate);
            dest.writeString(this.id);
            dest.writeString(this.imageUrl);
            // Booleans go in as bytes, 1 for true and 0 for false, and the constructor turns any
            // non-zero byte back into true.
            dest.writeByte(this.isFavor ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isShowBuy ? (byte) 1 : (byte) 0);
            dest.writeString(this.name);
            dest.writeDouble(this.originalPrice);
            dest.writeInt(this.plays);
            dest.writeString(this.preview);
            dest.writeInt(this.relatedCount);
            dest.writeString(this.studyId);
            // writeParcelable records the class name before the data, so a null studyProgress is
            // written as a null marker and read back as null.
            dest.writeParcelable(this.studyProgress, flags);
            dest.writeString(this.tags);
            dest.writeString(this.teacher);
            dest.writeString(this.type);
            dest.writeString(this.userExpiryDate);
            dest.writeInt(this.res_count);
            dest.writeList(this.courses);
            dest.writeList(this.chapters);
        }

        /**
         * Gson uses this no-argument constructor and then sets the fields reflectively.
         */
        public CourseModel() {
        }

        /**
         * Reads back in writeToParcel's order. courses and chapters are allocated before readList,
         * so after unparcelling both are non-null lists.
         */
        protected CourseModel(Parcel in) {
            this.categoryId = in.readString();
            this.currentPrice = in.readDouble();
            this.desc = in.readString();
            this.expiryDate = in.readInt();
            this.id = in.readString();
            this.imageUrl = in.readString();
            this.isFavor = in.readByte() != 0;
            this.isShowBuy = in.readByte() != 0;
            this.name = in.readString();
            this.originalPrice = in.readDouble();
            this.plays = in.readInt();
            this.preview = in.readString();
            this.relatedCount = in.readInt();
            this.studyId = in.readString();
            // StudyProgressModel's class loader is needed to resolve the class name written by
            // writeParcelable.
            this.studyProgress = in.readParcelable(StudyProgressModel.class.getClassLoader());
            this.tags = in.readString();
            this.teacher = in.readString();
            this.type = in.readString();
            this.userExpiryDate = in.readString();
            this.res_count = in.readInt();
            this.courses = new ArrayList<CourseModel>();
            // Each element is rebuilt through CourseModel's own CREATOR, which recurses for nested
            // courses.
            in.readList(this.courses, CourseModel.class.getClassLoader());
            this.chapters = new ArrayList<ChapterModel>();
            in.readList(this.chapters, ChapterModel.class.getClassLoader());
        }

        public static final Creator<CourseModel> CREATOR = new Creator<CourseModel>() {
            @Override
            public CourseModel createFromParcel(Parcel source) {
                return new CourseModel(source);
            }

            @Override
            public CourseModel[] newArray(int size) {
                return new CourseModel[size];
            }
        };

        public boolean isBuy() {
            return isBuy;
        }

        public void setBuy(boolean buy) {
            isBuy = buy;
        }

        public String getOrgName() {
            return orgName;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public double getTestHours() {
            return testHours;
        }

        public void setTestHours(double testHours) {
            this.testHours = testHours;
        }
    }
}
