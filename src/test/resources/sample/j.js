// 说明 comment here
function f() {
  /*
   a
   b
   c
   d
   e
   f
   */
  return 1;
}
