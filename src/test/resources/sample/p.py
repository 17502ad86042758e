# 中文 comment here
x = "a # not comment"
def f():
    return 1
