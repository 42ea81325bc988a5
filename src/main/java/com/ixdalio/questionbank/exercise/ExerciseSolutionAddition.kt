package com.ixdalio.questionbank.exercise

//刷题或考试的扩展功能
enum class ExerciseSolutionAddition {
    /**
     * Extra mode layered on top of an ExerciseSolution.
     */
    None, //无
    WrongAnalyze, //只看错题的分析
    Report //测评报告
}
