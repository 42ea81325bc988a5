package com.ixdalio.questionbank.exercise

enum class ExerciseSolution {
    /**
     * Selects how ExerciseData counts totalNumber and whether exam times apply.
     */
    Exercise, //刷题
    Exam, //考试
    ExamScore, //考试出成绩
    Analyze //分析
}
