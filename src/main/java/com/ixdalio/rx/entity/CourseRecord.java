/*
 * Maps one course_record row for ORMLite: each annotated field is a column named by its
 * columnName, and callers fill a row through the setters before saving it and read it back through
 * the getters after a query. The Java field names can change freely, but the columnName values are
 * the table's schema. ORMLite builds rows through the implicit no-argument constructor, so adding
 * a constructor with arguments also needs an explicit empty one.
 */
package com.ixdalio.rx.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A row of course_record (RxDbHelp): where the user left one section of a course, played online
 * or offline. Rows are found by package, course, chapter and section; create_time orders them.
 */
@DatabaseTable(tableName = "course_record")
public class CourseRecord {

    /**
     * Left null on a new object and assigned by ORMLite on insert, so a null id means the row has
     * not been stored yet.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField(columnName = "course_id")
    private String courseId;
    @DatabaseField(columnName = "course_name")
    private String courseName;
    @DatabaseField(columnName = "course_logo")
    private String courseLogo;
    @DatabaseField(columnName = "course_length")
    private String courseLength;
    /**
     * A float column, while the length and progress beside it are kept as text.
     */
    @DatabaseField(columnName = "play_position")
    private float playPosition;
    @DatabaseField(columnName = "play_progress")
    private String playProgress;
    /**
     * Kept as text, so a query that orders by this column compares strings, not times.
     */
    @DatabaseField(columnName = "create_time")
    private String create_time;
    @DatabaseField(columnName = "chapter_id")
    private String chapterId;
    @DatabaseField(columnName = "section_id")
    private String sectionId;
    @DatabaseField(columnName = "package_id")
    private String packageId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseLogo() {
        return courseLogo;
    }

    public void setCourseLogo(String courseLogo) {
        this.courseLogo = courseLogo;
    }

    public String getCourseLength() {
        return courseLength;
    }

    public void setCourseLength(String courseLength) {
        this.courseLength = courseLength;
    }

    public float getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(float playPosition) {
        this.playPosition = playPosition;
    }

    public String getPlayProgress() {
        return playProgress;
    }

    public void setPlayProgress(String playProgress) {
        this.playProgress = playProgress;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }
}
