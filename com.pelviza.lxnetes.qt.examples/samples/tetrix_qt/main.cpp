#include <QApplication>
#include "tetrixboard.h"

int main(int argc, char *argv[])
{
	QApplication app(argc, argv);
	TetrixBoard board;
	board.show();
	return app.exec();
}
