/* Template of the "hello" sample application of the SDK stand-in (stubs/sdk). */
#include <stdio.h>

int main(void)
{
	printf("Hello, world\n");
	return 0;
}
